package com.ixmelio.album.ui;

import android.content.Context;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.ResourceTexture;

/**
 * A horizontal GL bar, Spec.height tall, filled with a colour or a background image, hosting
 * GLButton children that place themselves by margins and gravity.
 */
public class GLBarView extends GLView {
    public static class Spec {
        public int height;
        public int fontSize;
        public int fontColor;
        public int textlengthLimit;
        public int leftPadding;
        public int rightPadding;
        public int topPadding;
        public int barButtonPadding;
        public int borderSize;
        public int bgColor;
        public int leftMargin;
        public int rightMargin;
        public int topMargin;
    }

    protected Context mContext;
    /** A bar recycled together with its slot is not drawn. */
    public boolean isRecycle;
    private Spec mBarSpec;
    private int mBackgroundColor;
    private ResourceTexture mBackgroundTexture;

    public GLBarView(Context context) {
        mContext = context;
    }

    public GLBarView(Context context, Spec spec) {
        mContext = context;
        setSpec(spec);
    }

    /** The spec's bgColor becomes the background until another is set. */
    public void setSpec(Spec spec) {
        mBarSpec = spec;
        mBackgroundColor = spec.bgColor;
    }

    public Spec getSpec() {
        return mBarSpec;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        // An image is drawn in preference to the colour, so setting a colour must clear it.
        mBackgroundTexture = null;
        invalidate();
    }

    public void setBackgroundImageResouce(int resId) {
        setBackgroundImageTexture(new ResourceTexture(mContext, resId));
    }

    public void setBackgroundImageTexture(ResourceTexture texture) {
        // The image hides the colour until setBackgroundColor is called again.
        mBackgroundTexture = texture;
        invalidate();
    }

    @Override
    protected void renderBackground(GLCanvas canvas) {
        if (mBackgroundTexture != null) {
            mBackgroundTexture.draw(canvas, 0, 0, getWidth(), getHeight());
        } else if ((mBackgroundColor >>> 24) != 0) {
            canvas.fillRect(0, 0, getWidth(), getHeight(), mBackgroundColor);
        }
    }
}
