/*
 * A bar with a left button, a right button and a hidden second right button, plus an optional
 * centred or left-aligned title texture with a drop shadow. updateStyle sets the background and
 * button look for each style constant. layout recomputes the text width limit and button margins.
 * setText builds the textures that render draws.
 */
package com.ixmelio.album.ui;

import android.content.Context;
import android.view.Gravity;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.StringTexture;
import com.ixmelio.album.R;

public class TitleBarView extends GLBarView {
    public static final int STYLE_TRANSPARENT = 0x00;
    public static final int STYLE_PHOTOBOARD = 0x01;
    public static final int STYLE_FLOW = 0x02;
    public static final int STYLE_ALBUMSET = 0x03;
    public static final int STYLE_TIMELINE = 0x04;
    /**
     * Starts transparent; the constructor applies this style once all three buttons exist.
     */
    private int styleFlag = STYLE_TRANSPARENT;
    private GLButton mLeftBtn;
    private GLButton mRightBtn;
    private GLButton mRightBtn2;
    private boolean isTextVisible;
    private StringTexture mText;
    private StringTexture mTextShadow;
    /**
     * Colour of the shadow texture drawn behind the title.
     */
    private int fontColorBack = 0xff666666;

    /**
     * The buttons get ids 0, 1 and 2 and take the spec's font settings. The second right button
     * stays invisible unless STYLE_ALBUMSET makes it visible.
     */
    public TitleBarView(Context context, Spec spec) {
        super(context, spec);
        setSpec(spec);
        mLeftBtn = new GLButton(0, mContext);
        mLeftBtn.setIconResource(R.drawable.icon_bar_return);
        mLeftBtn.setGravity(Gravity.LEFT);
        mLeftBtn.setTextColor(getSpec().fontColor);
        mLeftBtn.setTextlengthLimit(getSpec().textlengthLimit);
        mLeftBtn.setTextSize(getSpec().fontSize);
        addComponent(mLeftBtn);

        mRightBtn = new GLButton(1, mContext);
        mRightBtn.setIconResource(R.drawable.icon_bar_more_1);
        mRightBtn.setGravity(Gravity.RIGHT);
        mRightBtn.setTextColor(getSpec().fontColor);
        mRightBtn.setTextlengthLimit(getSpec().textlengthLimit);
        mRightBtn.setTextSize(getSpec().fontSize);
        addComponent(mRightBtn);

        mRightBtn2 = new GLButton(2, mContext);
        mRightBtn2.setIconResource(R.drawable.icon_unlock);
        mRightBtn2.setGravity(Gravity.RIGHT);
        mRightBtn2.setVisibility(GLView.INVISIBLE);
        addComponent(mRightBtn2);
        updateStyle(styleFlag);
    }

    /**
     * Each case sets only the properties it names. For example, the left button hidden and the
     * second right button shown by STYLE_ALBUMSET are not reverted by other cases. An unknown
     * style only stores the flag and redraws.
     */
    public void updateStyle(int style) {
        styleFlag = style;
        switch (styleFlag) {
        case STYLE_TRANSPARENT:
        case STYLE_FLOW:
            setBackgroundColor(mContext.getResources().getColor(
                    R.color.transparent));
            mLeftBtn.setIconResource(R.drawable.icon_bar_return);
            mLeftBtn.setPadding(0, 0, 0, 0);
            mLeftBtn.setTextVisible(false);
            mLeftBtn.setIconSize(0.8f);
            mRightBtn.setIconResource(R.drawable.icon_bar_more_2);
            mRightBtn.setPadding(0, 0, 0, 0);
            mRightBtn.setIconSize(0.8f);
            break;
        case STYLE_PHOTOBOARD:
        case STYLE_TIMELINE:
            setBackgroundImageResouce(R.drawable.icon_bar_bg);
            // Title text is shown, centred, only for the photoboard and timeline styles.
            setTextVisible(true);
            setGravity(Gravity.CENTER);
            mLeftBtn.setIconResource(R.drawable.icon_bar_more_1);
            mLeftBtn.setPadding(getSpec().barButtonPadding,
                    getSpec().barButtonPadding, getSpec().barButtonPadding,
                    getSpec().barButtonPadding);
            mLeftBtn.setTextColor(0xFFFFFFFF);
            mLeftBtn.setTextVisible(true);
            mLeftBtn.setIconSize(0.85f);
            mRightBtn.setIconResource(R.drawable.icon_unlock);
            mRightBtn.setPadding(getSpec().barButtonPadding,
                    getSpec().barButtonPadding, getSpec().barButtonPadding,
                    getSpec().barButtonPadding);
            mRightBtn.setTextColor(0xFFFFFFFF);
            mRightBtn.setIconSize(0.85f);
            mRightBtn.setMargin(0, getSpec().topPadding, getSpec().rightPadding, 0);
            break;

        case STYLE_ALBUMSET:
            setBackgroundImageResouce(R.drawable.icon_bar_bg);
            mRightBtn.setIconResource(R.drawable.icon_bar_setting);
            mRightBtn.setIconSize(0.9f);
            mRightBtn.setPadding(getSpec().barButtonPadding,
                    getSpec().barButtonPadding, getSpec().barButtonPadding,
                    getSpec().barButtonPadding);
            mLeftBtn.setVisibility(GLView.INVISIBLE);
            mRightBtn2.setVisibility(GLView.VISIBLE);
            mRightBtn2.setIconResource(R.drawable.icon_bar_dumpster);
            mRightBtn2.setPadding(getSpec().barButtonPadding,
                    getSpec().barButtonPadding, getSpec().barButtonPadding,
                    getSpec().barButtonPadding);
            mRightBtn2.setIconSize(0.9f);
            break;
        }
        invalidate();
    }

    /**
     * The text width limit becomes half the width minus left padding; for example, width 720 and
     * padding 20 give 340. Only textures built by later setText calls use it.
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        int width = right - left;
        getSpec().textlengthLimit = width / 2 - getSpec().leftPadding;
        mLeftBtn.setMargin(getSpec().leftPadding,
                (getHeight() - mLeftBtn.getHeight()) / 2,
                0,
                0);
        mRightBtn.setMargin(0, (getHeight() - mRightBtn.getHeight()) / 2,
                getSpec().rightPadding, 0);
        // This button is centred using the first right button's height. Its right margin of three
        // paddings plus that button's width places it to that button's left.
        mRightBtn2.setMargin(0, (getHeight() - mRightBtn.getHeight()) / 2,
                getSpec().rightPadding * 3 + mRightBtn.getWidth(), 0);
        // Each child is laid out after its margin is set.
        for (int i = 0; i < getComponentCount(); i++) {
            GLView view = getComponent(i);
            view.layout(0, 0, 0, 0);
        }
    }

    public GLButton getLeftButton() {
        return mLeftBtn;
    }

    public GLButton getRightButton() {
        return mRightBtn;
    }

    public GLButton getRightButton2() {
        return mRightBtn2;
    }

    public void setText(String text) {
        setText(text, false);
    }

    /**
     * Updates only the spec, so the colour appears on the next setText.
     */
    public void setTextColor(int color) {
        getSpec().fontColor = color;
    }

    /**
     * Old textures are recycled before they are replaced. The shadow is rebuilt only when back is
     * true, so a shadow from an earlier call stays when back is false.
     */
    public void setText(String text, boolean back) {
        if (mText != null) {
            mText.recycle();
            mText = null;
        }
        mText = StringTexture.newInstance(text, getSpec().fontSize,
                getSpec().fontColor, getSpec().textlengthLimit, false);
        if (back) {
            if (mTextShadow != null) {
                mTextShadow.recycle();
                mTextShadow = null;
            }
            mTextShadow = StringTexture.newInstance(text, getSpec().fontSize,
                    fontColorBack, getSpec().textlengthLimit, false);
        }
    }

    public int getShowStyle() {
        return styleFlag;
    }

    public void setTextVisible(boolean isVisible) {
        this.isTextVisible = isVisible;
    }

    @Override
    public void render(GLCanvas canvas) {
        super.render(canvas);
        if (isTextVisible && mText != null) {
            canvas.save(GLCanvas.SAVE_FLAG_ALL);
            int x = 0, y = 0;
            // Gravities other than CENTER and LEFT draw the text at 0,0.
            if (getGravity() == Gravity.CENTER) {
                x = (getWidth() - mText.getWidth()) / 2;
                y = (getHeight() - mText.getHeight()) / 2;
            } else if (getGravity() == Gravity.LEFT) {
                x = getPaddings().left + getSpec().leftPadding;
                y = (getHeight() - mText.getHeight()) / 2;
            }
            if (mTextShadow != null)
                mTextShadow.draw(canvas, x + 3, y + 3);
            mText.draw(canvas, x, y);

            canvas.restore();
        }
    }

}
