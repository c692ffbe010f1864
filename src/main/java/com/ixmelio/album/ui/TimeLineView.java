/*
 * Draws the vertical time line as a filled strip, in the gray_line colour and 8 pixels wide by
 * default; TimeLineSlotView reads that width to size and centre it. layout grows the bounds by the
 * paddings and then clamps them against tempRect.
 */
package com.ixmelio.album.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.GLPaint;
import com.ixmelio.album.R;

public class TimeLineView extends GLView {
    private Rect tempRect = new Rect();
    private GLPaint mLinePaint = new GLPaint();

    public TimeLineView(Context context) {
        mLinePaint.setColor(context.getResources().getColor(R.color.gray_line));
        mLinePaint.setLineWidth(8f);
    }

    public GLPaint getLinePaint() {
        return mLinePaint;
    }

    public void setLinePaint(GLPaint linePaint) {
        this.mLinePaint = linePaint;
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        mBounds.left -= mPaddings.left;
        // When the grown edge passes tempRect, the box is shifted back by the overshoot, so its
        // width is kept.
        if (getGravity() == Gravity.LEFT && mBounds.left < tempRect.left) {
            mBounds.right += (tempRect.left - mBounds.left);
            mBounds.left = tempRect.left;
        }
        mBounds.top -= mPaddings.top;
        if (mBounds.top < tempRect.top) {
            mBounds.bottom += (tempRect.top - mBounds.top);
            mBounds.top = tempRect.top;
        }
        mBounds.right += mPaddings.right;
        if (getGravity() == Gravity.RIGHT
                && mBounds.right > tempRect.right) {
            mBounds.left -= (mBounds.right - tempRect.right);
            mBounds.right = tempRect.right;
        }
        mBounds.bottom += mPaddings.bottom;
        // The bottom is clamped only when tempRect.bottom is non-zero.
        mBounds.bottom = (mBounds.bottom > tempRect.bottom && tempRect.bottom != 0) ? tempRect.bottom
                : mBounds.bottom;
    }

    @Override
    protected void render(GLCanvas canvas) {
        super.render(canvas);
        // The height is extended by the parent's scroll offset so the strip still reaches the
        // bottom after scrolling.
        canvas.fillRect(0, 0, getWidth(), getHeight() + getParent().mScrollY,
                mLinePaint.getColor());
    }

}
