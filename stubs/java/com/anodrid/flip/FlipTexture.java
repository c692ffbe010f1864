// Stand-in for the flip library's FlipTexture: a snapshot of one page for the flip; copies nothing from a GPU, keeps its state.
package com.anodrid.flip;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class FlipTexture {
    private volatile boolean mNeedRefresh;
    private volatile boolean mDestroyed;

    public FlipTexture(GL10 gl, int width, int height) {
    }

    public static FlipTexture createTexture(Bitmap bitmap, GL10 gl) {
        return new FlipTexture(gl, bitmap.getWidth(), bitmap.getHeight());
    }

    public void setNeedRefresh(boolean needRefresh) {
        mNeedRefresh = needRefresh;
    }

    public boolean isNeedRefresh() {
        return mNeedRefresh;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void destroy(GL10 gl) {
        mDestroyed = true;
    }
}
