/*
 * Runs the GL render loop for a single content pane: the renderer callbacks create the canvas,
 * record the surface size and, on each frame, lay out the pane if flagged, render it and then run
 * one idle listener. Frames are drawn only on demand, and requestRender folds repeated requests
 * into one until the next frame clears mRenderRequested. mRenderLock is held for the whole frame,
 * for layout flag changes and for touch dispatch, and lockRenderThread lets other threads take it
 * while they change what a frame reads. Touch events reach the pane only inside a gesture whose
 * DOWN it accepted.
 */
package com.ixmelio.album.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.GLRoot;
import com.andorid.gallery3d.glrender.StateCanvas;
import com.android.gallery3d.anim.AnimationTime;

import java.util.ArrayDeque;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GLSurfaceView that owns the GL thread: it hosts one content pane, lays it out when asked,
 * renders it through the canvas under the render lock, runs idle listeners after a frame and feeds
 * touches into the GL view tree.
 */
public class GLRootView extends GLSurfaceView implements GLSurfaceView.Renderer, GLRoot {
    private static final String TAG = "GLRootView";
    /**
     * Bit in mFlags meaning the pane must be laid out before the next render; it starts set so the
     * first frame lays out.
     */
    protected static final int FLAG_NEED_LAYOUT = 2;

    protected GL10 mGL;
    protected GLCanvas mCanvas;
    protected int mWidth;
    protected int mHeight;
    /**
     * Volatile because requests may come from other threads while the GL thread clears it at the
     * start of each frame.
     */
    protected volatile boolean mRenderRequested;
    protected final ReentrantLock mRenderLock = new ReentrantLock();
    protected int mFlags = FLAG_NEED_LAYOUT;

    private GLView mContentView;
    private boolean mInDownState;
    private final ArrayDeque<OnGLIdleListener> mIdleListeners = new ArrayDeque<OnGLIdleListener>();

    public GLRootView(Context context) {
        this(context, null);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An OpenGL ES 2.0 context is requested and frames are drawn only after requestRender, not
        // continuously.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mRenderLock.lock();
        try {
            mGL = gl;
            mCanvas = new StateCanvas();
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mGL = gl;
        mWidth = width;
        mHeight = height;
        // GLSurfaceView calls onSurfaceCreated before this, so mCanvas already exists; any size
        // change forces a new layout.
        mCanvas.setSize(width, height);
        requestLayoutContentPane();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        AnimationTime.update();
        mRenderLock.lock();
        try {
            // Cleared before drawing, so a requestRender made while this frame renders schedules
            // another frame instead of being dropped.
            mRenderRequested = false;
            if ((mFlags & FLAG_NEED_LAYOUT) != 0) layoutContentPane();
            mCanvas.save(GLCanvas.SAVE_FLAG_ALL);
            if (mContentView != null) mContentView.render(mCanvas);
            mCanvas.restore();
            // Idle listeners run after the pane is drawn, still holding the render lock.
            runIdleListeners();
        } finally {
            mRenderLock.unlock();
        }
    }

    // Listeners returning true run again after the next frame.
    private void runIdleListeners() {
        OnGLIdleListener listener;
        // Only one listener runs per frame; it is taken out under the deque's monitor but called
        // outside it.
        synchronized (mIdleListeners) {
            if (mIdleListeners.isEmpty()) return;
            listener = mIdleListeners.removeFirst();
        }
        // The listener is told whether another frame is already requested; returning true puts it
        // at the back, behind any others queued meanwhile.
        if (listener.onGLIdle(mCanvas, mRenderRequested)) {
            synchronized (mIdleListeners) {
                mIdleListeners.addLast(listener);
            }
        }
        // While listeners remain, another frame is requested, so three queued listeners take three
        // frames to run once each.
        synchronized (mIdleListeners) {
            if (!mIdleListeners.isEmpty()) requestRender();
        }
    }

    protected void layoutContentPane() {
        // The flag is cleared even while the size is still zero; onSurfaceChanged sets it again
        // once a size arrives.
        mFlags &= ~FLAG_NEED_LAYOUT;
        if (mContentView != null && mWidth > 0 && mHeight > 0) {
            mContentView.layout(0, 0, mWidth, mHeight);
        }
    }

    @Override
    public void requestLayoutContentPane() {
        mRenderLock.lock();
        try {
            mFlags |= FLAG_NEED_LAYOUT;
        } finally {
            mRenderLock.unlock();
        }
        requestRender();
    }

    @Override
    public void requestRender() {
        // A second request before the frame starts is ignored, since that frame will render
        // everything anyway.
        if (mRenderRequested) return;
        mRenderRequested = true;
        super.requestRender();
    }

    @Override
    public void setContentPane(GLView content) {
        if (mContentView == content) return;
        if (mContentView != null) {
            // A pane replaced mid-gesture receives a synthetic CANCEL before it is detached, so it
            // can end the gesture; the new pane sees none of that gesture.
            if (mInDownState) {
                long now = android.os.SystemClock.uptimeMillis();
                MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                mContentView.dispatchTouchEvent(cancel);
                cancel.recycle();
                mInDownState = false;
            }
            mContentView.onDetachFromRoot();
        }
        mContentView = content;
        if (content != null) {
            content.onAttachToRoot(this);
            requestLayoutContentPane();
        }
    }

    public GLView getContentPane() {
        return mContentView;
    }

    @Override
    public void addOnGLIdleListener(OnGLIdleListener listener) {
        synchronized (mIdleListeners) {
            mIdleListeners.addLast(listener);
        }
        requestRender();
    }

    @Override
    public void lockRenderThread() {
        mRenderLock.lock();
    }

    @Override
    public void unlockRenderThread() {
        mRenderLock.unlock();
    }

    @Override
    public void setLightsOutMode(boolean enabled, boolean animate) {
        setSystemUiVisibility(enabled ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public int getRootWidth() {
        return mWidth;
    }

    @Override
    public int getRootHeight() {
        return mHeight;
    }

    /** A gesture reaches the content pane only if the pane took its DOWN. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // UP and CANCEL end the gesture and are forwarded only if a DOWN was accepted; any
            // other event outside a gesture is dropped unless it is a DOWN that may start one.
            if (!mInDownState) return false;
            mInDownState = false;
        } else if (!mInDownState && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        mRenderLock.lock();
        try {
            boolean handled = mContentView != null && mContentView.dispatchTouchEvent(event);
            // The gesture begins only if the pane handled the DOWN; dispatch holds the render
            // lock, so it never runs during a frame.
            if (action == MotionEvent.ACTION_DOWN && handled) mInDownState = true;
            return handled;
        } finally {
            mRenderLock.unlock();
        }
    }
}
