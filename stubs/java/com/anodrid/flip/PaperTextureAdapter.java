// Stand-in for the flip library's PaperTextureAdapter: a paper's page textures and its active page index.
package com.anodrid.flip;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class PaperTextureAdapter {
    private FlipTexture[] mTextures;
    private int mActivePageIndex = -1;
    private final ArrayList<FlipTexture> mRecycled = new ArrayList<FlipTexture>();

    public PaperTextureAdapter(int pageCount) {
        mTextures = new FlipTexture[0];
        onSizeChanged(pageCount);
    }

    public synchronized void onSizeChanged(int pageCount) {
        FlipTexture[] textures = new FlipTexture[pageCount];
        for (int i = 0; i < mTextures.length; i++) {
            if (i < pageCount) textures[i] = mTextures[i];
            else if (mTextures[i] != null) mRecycled.add(mTextures[i]);
        }
        mTextures = textures;
        if (mActivePageIndex >= pageCount) mActivePageIndex = pageCount - 1;
        if (mActivePageIndex == -1 && pageCount > 0) mActivePageIndex = 0;
    }

    public synchronized int getCount() {
        return mTextures.length;
    }

    public synchronized int getActivePageIndex() {
        return mActivePageIndex;
    }

    public synchronized void changeActivePage(int pageIndex) {
        mActivePageIndex = pageIndex;
    }

    public synchronized void cacheTexture(int pageIndex, FlipTexture texture) {
        FlipTexture old = mTextures[pageIndex];
        if (old != null && old != texture) mRecycled.add(old);
        mTextures[pageIndex] = texture;
    }

    public synchronized FlipTexture getTexture(int pageIndex) {
        return pageIndex >= 0 && pageIndex < mTextures.length ? mTextures[pageIndex] : null;
    }

    // Cached textures are dropped; their GL side is freed on the GL thread by recycleTextures.
    public synchronized void clearTextures() {
        for (int i = 0; i < mTextures.length; i++) {
            if (mTextures[i] != null) mRecycled.add(mTextures[i]);
            mTextures[i] = null;
        }
    }

    synchronized void recycleTextures(GL10 gl) {
        for (FlipTexture texture : mRecycled) texture.destroy(gl);
        mRecycled.clear();
    }
}
