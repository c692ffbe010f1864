// Stand-in for the flip library's FlipPaper: one flippable paper, a renderer plus an adapter caching its page textures.
package com.anodrid.flip;

public class FlipPaper {
    private final boolean mIsGLView;
    private final PaperRenderer mRenderer;
    private final PaperTextureAdapter mAdapter;

    public FlipPaper(boolean isBox, boolean isGLView, PaperRenderer renderer,
            PaperTextureAdapter adapter) {
        mIsGLView = isGLView;
        mRenderer = renderer;
        mAdapter = adapter;
    }

    public PaperTextureAdapter getAdapter() {
        return mAdapter;
    }

    public PaperRenderer getRenderer() {
        return mRenderer;
    }

    public boolean isGLView() {
        return mIsGLView;
    }
}
