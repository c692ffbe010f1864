// Stand-in for the glrender BasicTexture: the base of GPU-backed textures, here only a size.
package com.andorid.gallery3d.glrender;

public abstract class BasicTexture implements Texture {
    protected int mWidth = -1;
    protected int mHeight = -1;

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.drawTexture(this, x, y, w, h);
    }

    /**
     * Empty here; the Gallery3D BasicTexture frees its GL texture on recycle.
     */
    public void recycle() {
    }
}
