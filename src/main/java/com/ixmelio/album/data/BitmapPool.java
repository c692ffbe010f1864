package com.ixmelio.album.data;

/** Sizes of the shared thumbnail bitmap pools that MediaItem holds. */
public class BitmapPool {
    private final int mWidth;
    private final int mHeight;
    private final int mPoolLimit;

    /** A pool of bitmaps of one fixed size. */
    public BitmapPool(int width, int height, int poolLimit) {
        mWidth = width;
        mHeight = height;
        mPoolLimit = poolLimit;
    }

    /** A pool of bitmaps of any size. */
    public BitmapPool(int poolLimit) {
        this(-1, -1, poolLimit);
    }
}
