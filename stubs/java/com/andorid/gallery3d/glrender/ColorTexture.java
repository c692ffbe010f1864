// Stand-in for the glrender ColorTexture: a solid colour of a set size, drawn as a filled rectangle.
package com.andorid.gallery3d.glrender;

public class ColorTexture extends BasicTexture {
    private final int mColor;

    public ColorTexture(int color) {
        mColor = color;
        setSize(1, 1);
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.fillRect(x, y, w, h, mColor);
    }
}
