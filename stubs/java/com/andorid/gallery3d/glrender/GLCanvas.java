// Stand-in for the glrender 2D canvas over OpenGL ES: transform/alpha state and drawing calls.
package com.andorid.gallery3d.glrender;

public interface GLCanvas {
    int SAVE_FLAG_ALPHA = 1;
    int SAVE_FLAG_MATRIX = 2;
    int SAVE_FLAG_ALL = 3;

    void setSize(int width, int height);

    void save();

    void save(int saveFlags);

    void restore();

    void translate(float x, float y);

    void scale(float sx, float sy, float sz);

    void rotate(float angle, float x, float y, float z);

    void multiplyMatrix(float[] matrix, int offset);

    void setAlpha(float alpha);

    float getAlpha();

    float[] getMatrix();

    void fillRect(float x, float y, float width, float height, int color);

    void drawTexture(BasicTexture texture, int x, int y, int width, int height);

    void saveAlbumEnv();

    void restoreAlbumEnv(int width, int height);
}
