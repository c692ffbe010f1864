/*
 * Draws a string with an offset grey shadow inside bounds inset by a 50-pixel margin on every
 * side. setText builds both textures from the current length limit, which layout resets to the
 * inset width. startVerticalAnimation sets a FloatAnimation and a direction. Each render advances
 * the animation, uses its value as the x or y of the text for that direction, and clears both when
 * the animation finishes.
 */
package com.ixmelio.album.ui;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.StringTexture;
import com.android.gallery3d.anim.AnimationTime;
import com.android.gallery3d.anim.FloatAnimation;
import com.ixmelio.album.R;

public class GLMemo extends GLView {

    private static final String TAG = "GLMemo";
    private StringTexture mText;
    private String mShowText;
    private FloatAnimation mAnimation;
    private int fontSize;
    private Context mContext;
    private StringTexture mTextBack;
    public static final int DIR_TO_TOP = 0x00;
    public static final int DIR_TO_LEFT = 0x01;
    private int mDir = -1;
    private int textlengthLimit = 300;

    private int fontColor = 0xFFDDDDDD;
    private int fontColorBack = 0xFF666666;

    public GLMemo(Context context) {
        super();
        mContext = context;
        // The font size comes from a dimension resource once, at construction.
        fontSize = context.getResources().getDimensionPixelSize(
                R.dimen.memo_fontSize);
        setMargin(50, 50, 50, 50);
    }

    public String getText() {
        return mShowText;
    }

    /**
     * Recycles both old textures, then builds a light main texture and a darker shadow texture
     * from the same text.
     */
    public void setText(String text) {
        if (mText != null) {
            mText.recycle();
            mText = null;
            mTextBack.recycle();
            mTextBack = null;
        }
        mShowText = text;
        mText = StringTexture.newInstance(text, fontSize, fontColor,
                textlengthLimit, true);
        mTextBack = StringTexture.newInstance(text, fontSize, fontColorBack,
                textlengthLimit, true);

    }

    /**
     * Shrinks the given rectangle by the margins. The text limit becomes the inset width, which
     * only affects text set afterwards.
     */
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left + mMargins.left, top + mMargins.top, right
                - mMargins.right, bottom - mMargins.bottom);
        textlengthLimit = mBounds.width();
        offsetX = mBounds.left;
        offsetY = mBounds.top;

    }

    /**
     * Stops any running animation before starting the new one. Any value other than the two DIR
     * constants leaves no animation.
     */
    public void startVerticalAnimation(int dir) {
        if (mAnimation != null) {
            mAnimation.forceStop();
            mAnimation = null;
        }
        mDir = dir;
        switch (mDir) {
        case DIR_TO_TOP:
            // Moving up, the y offset decelerates from the view height to the bounds' top over
            // 3000 ms.
            mAnimation = new FloatAnimation(getHeight(), mBounds.top, 3000);
            mAnimation.setInterpolator(new DecelerateInterpolator(4f));
            mAnimation.start();
            break;
        case DIR_TO_LEFT:
            // Moving left, the x offset goes from the view width to the bounds' left, with the
            // start time 500 ms after the current animation time.
            mAnimation = new FloatAnimation(getWidth(), mBounds.left, 3000);
            mAnimation.setInterpolator(new DecelerateInterpolator(4f));
            mAnimation.setStartTime(AnimationTime.get() + 500);
            break;

        }
        invalidate();
    }

    private float offsetX = 0, offsetY = 0;

    protected void render(GLCanvas canvas) {
        super.render(canvas);
        canvas.save(GLCanvas.SAVE_FLAG_ALL);
        // Reads a local copy so the final value can still be taken after the field is cleared.
        FloatAnimation anim = mAnimation;
        float value = 0;
        if (anim != null) {
            // calculate returns true while the animation runs, which keeps frames coming. Once it
            // ends, mDir resets so later frames use the bounds' left and top.
            if (anim.calculate(AnimationTime.get())) {
                invalidate();
            } else {
                mAnimation = null;
                mDir = -1;
            }
            value = anim.get();
        }
        // Only the animated direction takes the animation value; the other axis stays at the
        // bounds edge.
        offsetX = mDir == DIR_TO_LEFT ? value : mBounds.left;
        offsetY = mDir == DIR_TO_TOP ? value : mBounds.top;
        if (mText != null) {
            // shadow copy offset by 3px, then the main text on top
            mTextBack.draw(canvas, (int) offsetX + 3, (int) offsetY + 3);
            mText.draw(canvas, (int) offsetX, (int) offsetY);
        }
        canvas.restore();
    }
}
