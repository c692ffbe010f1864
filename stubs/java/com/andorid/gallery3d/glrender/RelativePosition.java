// Stand-in for the glrender RelativePosition: a point, set in absolute content coordinates.
package com.andorid.gallery3d.glrender;

public class RelativePosition {
    private int mX;
    private int mY;

    public void setAbsolutePosition(int x, int y) {
        mX = x;
        mY = y;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
