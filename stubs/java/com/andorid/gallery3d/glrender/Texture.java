// Stand-in for the glrender Texture: anything drawable on the GL canvas that has a size.
package com.andorid.gallery3d.glrender;

public interface Texture {
    int getWidth();

    int getHeight();

    void draw(GLCanvas canvas, int x, int y);

    void draw(GLCanvas canvas, int x, int y, int w, int h);
}
