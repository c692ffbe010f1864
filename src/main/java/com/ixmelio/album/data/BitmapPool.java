package com.ixmelio.album.data;

/** The shared thumbnail bitmap pools that MediaItem holds. */
public class BitmapPool {
    /** A pool of bitmaps of one fixed size. */
    public BitmapPool(int width, int height, int poolLimit) {
    }

    /** A pool of bitmaps of any size. */
    public BitmapPool(int poolLimit) {
    }
}
