/*
 * Draws a touchable button on a GL canvas from an optional background texture, an icon with an
 * optional pressed variant, and an optional text texture. When no explicit size is set, its size
 * comes from those textures plus padding. layout then expands the bounds by padding and clamps
 * them to the parent's margin-inset bounds according to gravity and bottom alignment. Touch events
 * clear the pressed flag on up or cancel and then go to a gesture listener. That listener sets the
 * pressed flag and reports down, up, tap and long-tap transitions to the registered Listener.
 */
package com.ixmelio.album.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;

import com.andorid.gallery3d.glrender.BasicTexture;
import com.andorid.gallery3d.glrender.DrawabelResourceTexture;
import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.MultilineTexture;
import com.andorid.gallery3d.glrender.ResourceTexture;
import com.andorid.gallery3d.glrender.StringTexture;
import com.andorid.gallery3d.glrender.Texture;
import com.ixmelio.album.common.Log;

public class GLButton extends GLView {
    /**
     * Built once in the constructor around MyGestureListener; onTouch feeds every event through
     * it.
     */
    protected final GLGestureDetector mGestureDetector;
    /**
     * Passed to the pressed-icon setters to clear the pressed icon and disable the pressed look.
     */
    public static final int NONE_IMAGE = -1;
    protected BasicTexture mBgTexture;
    protected Texture mIconTexture;
    protected Texture mIconPressedTexture;
    protected StringTexture mText;
    protected Listener mListener;
    protected boolean isTextVisible;
    /**
     * Set by the gesture listener on down or show-press and cleared on up, cancel or cancelDown;
     * render reads it to choose the icon.
     */
    protected boolean isPressed;
    /**
     * True only while a pressed icon is assigned, so render never draws a null pressed texture.
     */
    protected boolean mPressedEnable;
    private static final String TAG = "GLButton";
    /**
     * Scales icon and background sizes in both measuring and drawing, but not the text.
     */
    private float iConScale = 1.0f;
    /**
     * Passed to StringTexture.newInstance, so it only affects text set after the change.
     */
    private int textlengthLimit = 300;

    private int fontSize = 30;
    private int fontColor = 0xff000000;
    public final int mId;
    /**
     * Scratch rectangle reused by layout to hold the area the bounds are clamped into.
     */
    protected Rect tempRect = new Rect();
    
    private Context mContext;
    public GLButton(int id, Context context){
        super();
        this.mId = id;
        mContext=context;
        mGestureDetector = new GLGestureDetector(context,
                new MyGestureListener());
    }
    
    public void setIconResource(int resourceID) {
        mIconTexture = new ResourceTexture(mContext,resourceID);
    }
    
    public void setIconDrawableResource(int resourceID) {
          mIconTexture = new DrawabelResourceTexture(mContext,resourceID);
    }
    
    public void setIconTexture(ResourceTexture mIconTexture) {
        this.mIconTexture = mIconTexture;
    }

    /**
     * NONE_IMAGE drops the pressed icon; any other id loads it and turns the pressed look on.
     */
    public void setIconPressedRsource(int resourceID) {
        if(resourceID == NONE_IMAGE){
            mIconPressedTexture = null;
            mPressedEnable = false;
        }else {
            mIconPressedTexture = new ResourceTexture(mContext,resourceID);
            mPressedEnable = true;
        }
    }
    
    public void setIconPressedDrawableResource(int resourceID) {
        if(resourceID == NONE_IMAGE){
            mIconPressedTexture = null;
            mPressedEnable = false;
        }else {
            mIconPressedTexture = new DrawabelResourceTexture(mContext,resourceID);
            mPressedEnable = true;
        }
    }

    /**
     * A null texture is ignored, leaving the current pressed icon and flag as they were.
     */
    public void setIconPressedTexture(ResourceTexture texture) {
        if(texture!=null){
            mIconPressedTexture = texture;
            mPressedEnable = true;
        }
    }
    
    /**
     * Recycles the old background before replacing it, so this button owns its background
     * textures.
     */
    public void setBackgroundTexture(BasicTexture texture) {
        if (mBgTexture != null) {
            mBgTexture.recycle();
            mBgTexture = null;
        }
        mBgTexture = texture;
    }

    // for text
    public void setTextlengthLimit(int textlengthLimit) {
        this.textlengthLimit = textlengthLimit;
    }

    public void setTextSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setTextColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setTextVisible(boolean isTextVisible) {
        this.isTextVisible = isTextVisible;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public int getWidth() {
        // A zero or negative size from the base view means none was set, so the size falls back to
        // content plus padding.
        int width = super.getWidth();
        if (width <= 0) {
            width = getContentWidth() + mPaddings.left + mPaddings.right;
        }
        return width;
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        if (height <= 0) {
            height = getContentHeight() + mPaddings.top + mPaddings.bottom;
        }
        return height;
    }

    /**
     * Text and icon sit side by side, so their widths add up. For example, text 100 wide and an
     * icon 40 wide at scale 1.5 give 100 + 60 = 160.
     */
    public int getContentWidth() {
        int textW = mText == null ? 0 : mText.getWidth();
        int iconW = mIconTexture == null ? 0
                : (int) (mIconTexture.getWidth() * iConScale);
        int bgW = mBgTexture == null ? 0 : (int) (mBgTexture.getWidth() * iConScale);
        // A background alone sizes the button to the scaled background width.
        if (bgW != 0 && iconW == 0 && textW == 0) {
            return bgW;
        }
        return textW + iconW;

    }

    public int getContentHeight() {
        int textH = mText == null ? 0 : mText.getHeight();
        int iconH = mIconTexture == null ? 0
                : (int) (mIconTexture.getHeight() * iConScale);

        int bgH = mBgTexture == null ? 0 : (int) (mBgTexture.getHeight() * iConScale);
        if (bgH != 0 && iconH == 0 && textH == 0) {
            return bgH;
        }
        // Text and icon share a row, so the taller one sets the height.
        return textH > iconH ? textH : iconH;
    }

    public int getIconWidth() {
        return mIconTexture == null ? 0 : mIconTexture.getWidth();
    }

    public int getIconHeight() {
        return mIconTexture == null ? 0 : mIconTexture.getHeight();
    }

    public boolean isPressed() {
        return isPressed;
    }

    public void setIconSize(float scale) {
        iConScale = scale;
    }

    /**
     * Recycles the previous text texture, then builds a new one from the current font size, colour
     * and length limit; set those first.
     */
    public void setText(String text) {
        if (mText != null) {
            mText.recycle();
            mText = null;
        }
        mText = StringTexture.newInstance(text, fontSize, fontColor, textlengthLimit, false);

    }

    public void setMultilineText(String text) {

        if (mText != null) {
            mText.recycle();
            mText = null;
        }
        // Uses the multiline builder instead, which also yields a StringTexture that fits mText.
        mText = MultilineTexture.newInstance_2(text, fontSize, fontColor, textlengthLimit, false);
    }


    /**
     * When there is an icon or text, right and bottom are replaced by the content width and height
     * before the base layout runs.
     */
    public void layout(int left, int top, int right, int bottom) {
        if (mIconTexture != null || mText != null) {
            right = getContentWidth();
            bottom = getContentHeight();
        }
        super.layout(left, top, right, bottom);
        // With a parent, the clamp area is the parent's bounds inset by this button's margins;
        // without one, it is the given rectangle, which also becomes the bounds.
        if(mParent!=null){
            tempRect.set(mParent.mBounds.left + mMargins.left, mParent.mBounds.top
                    + mMargins.top, mParent.mBounds.right - mMargins.right,
                    mParent.mBounds.bottom - mMargins.bottom);
        }else{
            tempRect.set(left,top,right,bottom);
            setBounds(left,top,right,bottom);
        }
        // Grows the bounds outward by padding on every side.
        mBounds.left -= mPaddings.left;
        mBounds.right += mPaddings.right;
        mBounds.top -= mPaddings.top;
        mBounds.bottom += mPaddings.bottom;
        // Left gravity shifts the bounds right, keeping the width, until they start at the clamp
        // edge. For example, left -10 against a clamp edge of 0 moves both edges by 10.
        if (getGravity() == Gravity.LEFT && mBounds.left < tempRect.left) {
            mBounds.right += tempRect.left - mBounds.left;
            mBounds.left = tempRect.left;
        }
        // Right gravity shifts the bounds left by how far they pass the clamp area's right edge.
        if (getGravity() == Gravity.RIGHT && mBounds.right > tempRect.right) {
            mBounds.left -= mBounds.right - tempRect.right;
            mBounds.right = tempRect.right;
        }

        // Normally the top is pushed down into the clamp area, then the bottom is cut at its
        // bottom edge, which can shrink the height.
        if (!isAlignParentBottom()) {
            if (mBounds.top < tempRect.top) {
                mBounds.bottom += tempRect.top - mBounds.top;
                mBounds.top = tempRect.top;
            }
            mBounds.bottom = mBounds.bottom > tempRect.bottom ? tempRect.bottom
                    : mBounds.bottom;
        } else {
            // Bottom-aligned buttons are pinned to the clamp bottom, with their top placed one
            // getHeight above it.
            mBounds.top = tempRect.bottom - getHeight();
            mBounds.bottom = tempRect.bottom;
        }
    }
    

    public int getId() {
        return mId;
    }

    @Override
    protected void renderBackground(GLCanvas canvas) {
        // Saving and restoring all state keeps the alpha set for the background from leaking into
        // the icon and text drawing.
        canvas.save(GLCanvas.SAVE_FLAG_ALL);
        if (mBgTexture != null) {
            canvas.setAlpha(mAlpha);
            mBgTexture.draw(canvas, 0, 0, getWidth(), getHeight());
        }
        canvas.restore();
        
    }

    /**
     * Draws in order: background, then icon, then text.
     */
    protected void render(GLCanvas canvas) {
        renderBackground(canvas);
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
        int width = 0;
        int height = 0;
        // The icon starts at the left padding, is drawn at its scaled size and is centred
        // vertically.
        int startX = mPaddings.left;
        if (mIconTexture != null) {
            width = (int) (mIconTexture.getWidth() * iConScale);
            height = (int) (mIconTexture.getHeight() * iConScale);
            // The pressed icon is centred vertically, like the normal icon.
            int startY = (int) (getHeight() - mIconTexture.getHeight() * iConScale) / 2;
            if (isPressed && mPressedEnable) {
                mIconPressedTexture.draw(canvas, startX, startY, width, height);
            } else {
                mIconTexture.draw(canvas, startX, startY, width, height);
            }
        }
        canvas.restore();
        if (mText != null && isTextVisible) {
            width = mText.getWidth();
            // Left gravity puts the text at the left padding; otherwise it is centred across the
            // full width. The text's vertical placement comes from getCenterY with the button
            // height.
            if(getGravity() == Gravity.LEFT){
                mText.draw(canvas,mPaddings.left,mText.getCenterY(getHeight()));
                
            } else {
                mText.draw(
                        canvas,
                        (getWidth() - width)/2, mText
                        .getCenterY(this.getHeight()));
            }
        }
    }

    /**
     * Up and cancel clear the pressed look before the detector sees the event, so it also clears
     * when no gesture callback runs.
     */
    protected boolean onTouch(MotionEvent event) {

        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            isPressed = false;
            invalidate();
            break;
        }
        return mGestureDetector.onTouchEvent(event);
    }
    
    /**
     * Turns detector callbacks into Listener calls and pressed-state changes.
     */
    private class MyGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        /**
         * Set on show-press and cleared by cancelDown, so each reported onDown is matched by at
         * most one onUp.
         */
        private boolean isDown;

        public void onShowPress(MotionEvent e) {
            Log.d(TAG, "onShowPress");
            lockRendering();
            try {
                // The isDown guard keeps the listener's onDown from firing twice for one press.
                if (isDown) {
                    return;
                }
                isDown = true;
                if (mListener != null) {
                    mListener.onDown();
                }
                isPressed = true;
                invalidate();
            } finally {
                unlockRendering();
            }
        }

        /**
         * Does nothing unless a show-press was reported, so a quick tap with no show-press gives
         * no onUp. byLongTap tells the listener whether a long press ended the press.
         */
        private void cancelDown(boolean byLongTap) {
            Log.d(TAG, "cancelDown");
            if (!isDown) {
                return;
            }
            isDown = false;
            if (mListener != null) {
                mListener.onUp(byLongTap);
            }

            isPressed = false;
            invalidate();
        }

        /**
         * Returning true lets the detector go on to deliver the later tap, scroll and long-press
         * callbacks.
         */
        public boolean onDown(MotionEvent e) {
            Log.d(TAG, "onDown");
            isPressed = true;
            invalidate();
            return true;
        }

        /**
         * A fling or scroll ends any reported press but is not consumed.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            cancelDown(false);
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            Log.d(TAG, "onScroll");
            cancelDown(false);
            return false;
        }

        /**
         * Reports any pending up before the tap.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(TAG, "onSingleTapUp");
            cancelDown(false);
            if (mListener != null) {
                mListener.onSingleTapUp(e);
            }
            return true;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d(TAG, "onSingleTapConfirmed");
            cancelDown(false);
            return true;
        }

        /**
         * Ends the press with byLongTap true, then calls onLongTap between lockRendering and
         * unlockRendering.
         */
        public void onLongPress(MotionEvent e) {
            Log.d(TAG, "onLongPress");
            cancelDown(true);
            lockRendering();
            try {
                if (mListener != null) {
                    mListener.onLongTap();
                }
            } finally {
                unlockRendering();
            }
        }
    }
}
