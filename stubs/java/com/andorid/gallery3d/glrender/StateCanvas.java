// Stand-in for the glrender GLES canvas: draws nothing on a GPU, keeps alpha, matrix and the save stack.
package com.andorid.gallery3d.glrender;

import java.util.ArrayList;

/**
 * Keeps only alpha, the matrix and the save stack; fillRect, drawTexture, saveAlbumEnv and
 * restoreAlbumEnv have empty bodies, so nothing is drawn, unlike the GL canvas.
 */
public class StateCanvas implements GLCanvas {
    private final ArrayList<Object[]> mStack = new ArrayList<Object[]>();
    private float[] mMatrix = new float[16];
    private float mAlpha = 1f;

    public StateCanvas() {
        identity(mMatrix);
    }

    private static void identity(float[] m) {
        for (int i = 0; i < 16; i++) m[i] = i % 5 == 0 ? 1 : 0;
    }

    // mMatrix = mMatrix * m (column-major, as in OpenGL)
    private void multiply(float[] m, int offset) {
        float[] r = new float[16];
        for (int c = 0; c < 4; c++) {
            for (int row = 0; row < 4; row++) {
                float s = 0;
                for (int k = 0; k < 4; k++) s += mMatrix[k * 4 + row] * m[offset + c * 4 + k];
                r[c * 4 + row] = s;
            }
        }
        mMatrix = r;
    }

    @Override
    public void setSize(int width, int height) {
        // Width and height are ignored and no viewport or projection is set up, unlike the GL
        // canvas; the call only resets alpha, matrix and stack.
        identity(mMatrix);
        mAlpha = 1f;
        mStack.clear();
    }

    @Override
    public void save() {
        save(SAVE_FLAG_ALL);
    }

    @Override
    public void save(int saveFlags) {
        mStack.add(new Object[] {saveFlags, mAlpha, mMatrix.clone()});
    }

    @Override
    public void restore() {
        if (mStack.isEmpty()) throw new IllegalStateException("restore without save");
        Object[] e = mStack.remove(mStack.size() - 1);
        int flags = (Integer) e[0];
        if ((flags & SAVE_FLAG_ALPHA) != 0) mAlpha = (Float) e[1];
        if ((flags & SAVE_FLAG_MATRIX) != 0) mMatrix = (float[]) e[2];
    }

    public int getSaveCount() {
        return mStack.size();
    }

    @Override
    public void translate(float x, float y) {
        float[] m = new float[16];
        identity(m);
        m[12] = x;
        m[13] = y;
        multiply(m, 0);
    }

    @Override
    public void scale(float sx, float sy, float sz) {
        float[] m = new float[16];
        m[0] = sx;
        m[5] = sy;
        m[10] = sz;
        m[15] = 1;
        multiply(m, 0);
    }

    @Override
    public void rotate(float angle, float x, float y, float z) {
        if (angle == 0f) return;
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        x /= len;
        y /= len;
        z /= len;
        double a = Math.toRadians(angle);
        float s = (float) Math.sin(a), c = (float) Math.cos(a), nc = 1 - c;
        float[] m = {
                x * x * nc + c, y * x * nc + z * s, x * z * nc - y * s, 0,
                x * y * nc - z * s, y * y * nc + c, y * z * nc + x * s, 0,
                x * z * nc + y * s, y * z * nc - x * s, z * z * nc + c, 0,
                0, 0, 0, 1};
        multiply(m, 0);
    }

    @Override
    public void multiplyMatrix(float[] matrix, int offset) {
        multiply(matrix, offset);
    }

    @Override
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    public float getAlpha() {
        return mAlpha;
    }

    @Override
    public float[] getMatrix() {
        return mMatrix;
    }

    @Override
    public void fillRect(float x, float y, float width, float height, int color) {
    }

    @Override
    public void drawTexture(BasicTexture texture, int x, int y, int width, int height) {
    }

    @Override
    public void saveAlbumEnv() {
    }

    @Override
    public void restoreAlbumEnv(int width, int height) {
    }
}
