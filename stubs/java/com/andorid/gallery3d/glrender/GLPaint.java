// Stand-in for the glrender GLPaint: colour and line width for canvas primitives.
package com.andorid.gallery3d.glrender;

public class GLPaint {
    private int mColor;
    private float mLineWidth = 1f;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
