// Stand-in for the flip library's flip board: follows the finger, then finishes the turn by itself; draws nothing.
package com.anodrid.flip;

import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class FlipBoard {
    public static final int DRAW_NONE = 0;
    public static final int DRAW_FLIPPING = 1;
    public static final int DRAW_FINISHED = 2;
    private static final int STATE_IDLE = 0;
    private static final int STATE_MANUAL = 1;
    private static final int STATE_AUTO = 2;
    private static final int AUTO_DURATION = 300;

    private final FlipView mFlipView;
    private FlipPaper mPaper;
    private int mFromPage;
    private int mToPage;
    private int mOverPage = -1;
    private int mDirect;
    private float mDownX;
    private float mDownY;
    private float mProgress;
    private float mAutoFrom;
    private boolean mComplete;
    private long mAutoStart;
    private int mState = STATE_IDLE;

    FlipBoard(FlipView flipView) {
        mFlipView = flipView;
    }

    public void setDefaultTexture(FlipTexture texture) {
    }

    synchronized void start(FlipPaper paper, int fromPage, int toPage, int direct, float downX, float downY) {
        mPaper = paper;
        mFromPage = fromPage;
        mToPage = toPage;
        mDirect = direct;
        mDownX = downX;
        mDownY = downY;
        mProgress = 0;
        mOverPage = -1;
        mState = STATE_MANUAL;
    }

    synchronized void stop() {
        mState = STATE_IDLE;
    }

    public synchronized FlipPaper getPaper() {
        return mPaper;
    }

    /** The page the last flip ended on: the target if it was turned, else the page it started on. */
    public synchronized int getOverPageIndex() {
        return mOverPage;
    }

    /**
     * MOVE turns the page by the finger's distance along the flip direction. UP turns it on to
     * the target page if the finger moved that way and there is a target, CANCEL turns it back.
     */
    public synchronized void handleTouchEventAfterMove(int action, float x, float y) {
        if (mState != STATE_MANUAL) return;
        float distance;
        switch (mDirect) {
            case 1: distance = mDownX - x; break;
            case 2: distance = x - mDownX; break;
            case 3: distance = mDownY - y; break;
            default: distance = y - mDownY; break;
        }
        int size = mDirect <= 2 ? mFlipView.getFlipViewWidth() : mFlipView.getFlipViewHeight();
        mProgress = size <= 0 ? 0 : Math.max(0f, Math.min(1f, distance / size));
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mComplete = action == MotionEvent.ACTION_UP && distance > 0 && mToPage != mFromPage;
            mAutoFrom = mProgress;
            mAutoStart = SystemClock.uptimeMillis();
            mState = STATE_AUTO;
        }
        mFlipView.flipRequestRender();
    }

    /** Returns 2 on the frame an automatic turn ends, 1 while a turn runs, 0 when idle. */
    public synchronized int draw(GL10 gl) {
        if (mState == STATE_IDLE) return DRAW_NONE;
        if (mState == STATE_MANUAL) return DRAW_FLIPPING;
        float t = Math.min(1f, (float) (SystemClock.uptimeMillis() - mAutoStart) / AUTO_DURATION);
        float target = mComplete ? 1f : 0f;
        mProgress = mAutoFrom + (target - mAutoFrom) * t;
        if (t < 1f) return DRAW_FLIPPING;
        mState = STATE_IDLE;
        mOverPage = mComplete ? mToPage : mFromPage;
        mFlipView.flipFinished(mPaper, mOverPage);
        return DRAW_FINISHED;
    }
}
