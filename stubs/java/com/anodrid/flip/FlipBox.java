// Stand-in for the flip library's FlipBox: holds the papers, the active one and the flip board; the box paper's pages are the papers.
package com.anodrid.flip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import javax.microedition.khronos.opengles.GL10;

public class FlipBox {
    /** Told when another paper became the active one (called on the flip's handler thread). */
    public interface OnPaperChangeListener {
        void onPaperChanged(int paperIndex, FlipPaper paper);
    }

    private static volatile int sTouchScope = 16;

    private final FlipPaper[] mPapers;
    private final FlipPaper mBoxPaper;
    private final FlipBoard mFlipBoard;
    private final FlipController mController;
    private final OnPaperChangeListener mListener;
    private final FlipView mFlipView;

    public FlipBox(Context context, FlipView flipView, int paperCount, OnPaperChangeListener listener) {
        sTouchScope = ViewConfiguration.get(context).getScaledTouchSlop();
        mPapers = new FlipPaper[paperCount];
        mBoxPaper = new FlipPaper(true, true, null, new PaperTextureAdapter(paperCount));
        mFlipBoard = new FlipBoard(flipView);
        mController = new FlipController(this);
        mListener = listener;
        mFlipView = flipView;
    }

    /**
     * 0 while the move is still within the touch scope of the down event, else the direction:
     * 1 left, 2 right, 3 up, 4 down.
     */
    public static int getMoveDirect(MotionEvent down, MotionEvent move) {
        float dx = move.getX() - down.getX();
        float dy = move.getY() - down.getY();
        if (Math.max(Math.abs(dx), Math.abs(dy)) < sTouchScope) return 0;
        if (Math.abs(dx) >= Math.abs(dy)) return dx < 0 ? 1 : 2;
        return dy < 0 ? 3 : 4;
    }

    public int getTouchScope() {
        return sTouchScope;
    }

    public synchronized void setPaper(int paperIndex, FlipPaper paper) {
        mPapers[paperIndex] = paper;
    }

    public synchronized FlipPaper getPaper(int paperIndex) {
        return paperIndex >= 0 && paperIndex < mPapers.length ? mPapers[paperIndex] : null;
    }

    public FlipPaper getBoxPaper() {
        return mBoxPaper;
    }

    public int getActivePaperIndex() {
        return mBoxPaper.getAdapter().getActivePageIndex();
    }

    public FlipPaper getActivePaper() {
        return getPaper(getActivePaperIndex());
    }

    public void changePaper(int paperIndex, boolean notify) {
        int old = getActivePaperIndex();
        mBoxPaper.getAdapter().changeActivePage(paperIndex);
        if (notify && old != paperIndex && mListener != null) {
            mListener.onPaperChanged(paperIndex, getPaper(paperIndex));
        }
    }

    public FlipBoard getFlipBoard() {
        return mFlipBoard;
    }

    public FlipController getPaperController() {
        return mController;
    }

    /** Next paper, other than the active one, whose active page has no usable texture; -1 if none. */
    public synchronized int getCachePaperIndex() {
        int active = getActivePaperIndex();
        for (int i = 0; i < mPapers.length; i++) {
            FlipPaper paper = mPapers[i];
            if (i == active || paper == null) continue;
            PaperTextureAdapter adapter = paper.getAdapter();
            FlipTexture texture = adapter.getTexture(adapter.getActivePageIndex());
            if (texture == null || texture.isNeedRefresh() || texture.isDestroyed()) return i;
        }
        return -1;
    }

    /** Shows a paper again so that its active page can be drawn and cached. */
    public void resumePaper(int paperIndex) {
        mFlipView.flipShow(getPaper(paperIndex), true);
    }

    /**
     * A horizontal flip turns the box paper to the next (left) or previous (right) paper; a
     * vertical one turns the active paper's pages. Without a page that way the turn falls back.
     */
    public void startFlip(int direct, MotionEvent downEvent) {
        boolean horizontal = direct == 1 || direct == 2;
        FlipPaper paper = horizontal ? mBoxPaper : getActivePaper();
        int from = paper.getAdapter().getActivePageIndex();
        int to = from + (direct == 1 || direct == 3 ? 1 : -1);
        boolean exists = horizontal ? getPaper(to) != null
                : to >= 0 && to < paper.getAdapter().getCount();
        mFlipBoard.start(paper, from, exists ? to : from, direct, downEvent.getX(), downEvent.getY());
    }

    public synchronized void clearTextures() {
        for (FlipPaper paper : mPapers) {
            if (paper != null) paper.getAdapter().clearTextures();
        }
    }

    public void onPause() {
        mFlipBoard.stop();
    }

    public synchronized void recycledFlipTextures(GL10 gl) {
        for (FlipPaper paper : mPapers) {
            if (paper != null) paper.getAdapter().recycleTextures(gl);
        }
    }
}
