/*
 * Renders the album's GL root view and, when flipping is on, turns touch drags into page-flip
 * animations drawn with OpenGL ES. Touch events from dispatchTouchEvent, the view-group entry
 * points or autoFlip are put on a concurrent queue and drained one per frame in onDrawFrame under
 * the render lock. There, handleTouchEventOnDraw moves the draw state from IDLE to FLIPING and
 * paintOnDraw draws the matching picture. Page images become FlipTextures stored in each paper's
 * adapter, and the flip board draws from them. Work posted to the cache handler comes back through
 * handleCaching, which ends a flip, steps paper caching or shows the owner view group; the
 * volatile state fields are shared across these paths.
 */
package com.ixmelio.album.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.anodrid.flip.FlipBoard;
import com.anodrid.flip.FlipBox;
import com.anodrid.flip.FlipPaper;
import com.anodrid.flip.FlipTexture;
import com.anodrid.flip.FlipView;
import com.anodrid.flip.GrabIt;
import com.anodrid.flip.TextureUtils;
import com.anodrid.flip.ViewDualCards;
import com.ixmelio.album.common.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

/**
 * 有翻页的GLRootView：缓存初始状态为ACTIVE，缓存等待时为WAIT，全部缓存完成后为FINISHED状态，处理完成消息
 */
public class GLRootViewFlip extends GLRootView implements FlipView {

    private static final String TAG = "GLRootViewFlip";
    /**
     * Message codes posted to the cache handler and dispatched in handleCaching; any other code
     * raises AssertionError there.
     */
    private static final int MSG_CACHE_CHANGE = 1;
    private static final int MSG_FLIP_FINISH = 2;
    private static final int MSG_FLIP_SHOWVIEWGROUP = 3;

    public static final int DIR_INVALID = 0;
    public static final int DIR_FORWARD = 1;
    public static final int DIR_BACK = 2;

    public static final int FLIP_NONE = 0;
    /**
     * Bit flags for the drag axes allowed in mFlipDirect; FLIP_BOTH is their union, 3, for which
     * canFlip accepts every move direction.
     */
    public static final int FLIP_VERTICAL = 1 << 0;
    public static final int FLIP_HORIZONTAL = 1 << 1;
    public static final int FLIP_BOTH = FLIP_VERTICAL | FLIP_HORIZONTAL;

    /**
     * Per-gesture state of dispatchTouchEvent: IDLE after an accepted down, FLIPING once the drag
     * is handed to the render thread, NOFLIPING when the drag's axis is refused and the children
     * keep the gesture, DISCARD when events are ignored until the next down.
     */
    private static enum TouchState {
        IDLE, FLIPING, NOFLIPING, DISCARD,
    }

    /**
     * What the render thread draws: IDLE for the normal scene or the TO_IDLE pass, CACHING while
     * page snapshots are taken, FLIPING while the flip board animates. A queued down in any state
     * but IDLE raises AssertionError.
     */
    private static enum DrawState {
        IDLE, CACHING, FLIPING,
    }

    /**
     * ACTIVE初始状态；FINISHED缓存完成状态
     */
    private static enum CacheState {
        /**
         * WAIT stops onDrawFrame from painting or handling touches until the handler answers
         * MSG_CACHE_CHANGE; BACK means another paper was resumed for caching; INTERRUPT marks
         * caching cut off by a new touch.
         */
        ACTIVE, WAIT, BACK, FINISHED, INTERRUPT,
    }

    /**
     * TO_IDLE makes paintOnToIdle move from the cached active texture back to live drawing; IDLE
     * draws the plain scene.
     */
    private static enum IdleState {
        IDLE, TO_IDLE,
    }

    /**
     * MANU follows the finger, AUTO lets the board finish after the release, WAIT keeps the active
     * texture on screen until MSG_FLIP_FINISH is handled, FINISHED follows that.
     */
    private static enum FlipState {
        MANU, AUTO, WAIT, FINISHED,
    }

    private boolean mFlipEnable = true;
    /**
     * These states are read by the render thread and written from the touch, handler and render
     * paths, so they are volatile.
     */
    private volatile DrawState mDrawState = DrawState.IDLE;
    private volatile CacheState mCacheState = CacheState.ACTIVE;
    private FlipState mFlipState = FlipState.MANU;
    private volatile IdleState mIdleState = IdleState.TO_IDLE;

    /**
     * Must be set through init before any frame or touch, since nearly every path dereferences it.
     */
    private FlipBox mFlipBox;
    private FlipTexture mDefaultTexture;
    /**
     * Snapshot of the active page, drawn over the scene while caching, during the TO_IDLE pass and
     * while a flip waits for its finish message.
     */
    private FlipTexture mActiveTexture;

    /**
     * Paper whose active page paintOnCaching shoots next; -1 once no paper is left to cache.
     */
    private volatile int mCurrCachePaperIndex = -1;
    private Handler mCacheHandler;
    /**
     * Makes the first frame after a surface change skip drawing and only schedule the next one.
     */
    private boolean mIsSurfaceChanged;
    /**
     * Copy of the accepted down event on the UI side, compared with later moves to find the drag
     * direction.
     */
    private MotionEvent mDownEvent = null;
    /**
     * Down event as seen by the render thread; a move in IDLE needs it to start the flip.
     */
    private MotionEvent mFlipDownEvent = null;
    /**
     * Set when a view group started the flip; the first FLIPING move then asks the handler to show
     * the owner view group if it is hidden.
     */
    private boolean mIsFlipByViewGroup = false;

    /**
     * Hand-off from the touch side to the render thread; one event is polled per frame, and more
     * frames are requested while it is not empty.
     */
    private Queue<MotionEvent> mMotionEventQueue = new ConcurrentLinkedQueue<MotionEvent>();

    /**
     * Pair of cards used to draw one flat texture full screen; showTexture loads them with the
     * texture before drawFlip.
     */
    private ViewDualCards frontCards = new ViewDualCards(true, null);
    private boolean mIsFirst = true;

    // flip fields
    public static float light0Position[] = {
            0.0f, 0.0f, 100, 0.0f
    };

    /**
     * Chained auto flips still to run and their direction; each MSG_FLIP_FINISH decrements the
     * count and starts the next.
     */
    private int mAutoFlipCount = 0;
    private int mAutoFlipDirect = 0;

    public GLRootViewFlip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setDrawState(DrawState drawState) {
        mDrawState = drawState;
    }

    /**
     * Only entering IDLE is allowed here, together with its idle sub-state; any other draw state
     * raises AssertionError.
     */
    private void setDrawStateForIdle(DrawState drawState, IdleState idleState) {
        if (drawState != DrawState.IDLE) {
            throw new AssertionError(
                    "GLRootViewFlipsetDrawStateForIdle state 必须为 DrawState.IDLE： " + drawState);
        }
        mDrawState = drawState;
        mIdleState = idleState;
    }

    private void setCacheState(CacheState cacheState) {
        mCacheState = cacheState;
    }

    private void setFlipState(FlipState flipState) {
        mFlipState = flipState;
    }

    private void setIdleState(IdleState state) {
        mIdleState = state;
    }

    public void setCacheHandler(Handler cacheHandler) {
        mCacheHandler = cacheHandler;
    }

    public void init(FlipBox flipBox) {
        mFlipBox = flipBox;
    }

    public FlipBox getFlipBox() {
        return mFlipBox;
    }

    private FlipPaper getActiveFlipPaper() {
        return mFlipBox.getActivePaper();
    }

    @Override
    public void onPause() {
        // Drops every paper texture and marks the default texture stale so the next frame
        // recreates it, resets the draw state with queued events cleared, and restarts caching
        // from ACTIVE before the base pause.
        mFlipBox.clearTextures();
        if (mDefaultTexture != null) {
            mDefaultTexture.setNeedRefresh(true);
        }
        initRootView();
        setCacheState(CacheState.ACTIVE);
        mFlipBox.onPause();
        super.onPause();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Only flags the change; the next onDrawFrame consumes it.
        mIsSurfaceChanged = true;
        super.onSurfaceChanged(gl, width, height);
    }

    /**
     * Resets the texture matrix, sets up the flip camera and light, then clears colour and depth
     * to white, overriding the transparent clear colour that setupFlip sets.
     */
    private void prepareFlipDraw(GL10 gl, int width, int height) {
        mGL.glMatrixMode(GL10.GL_TEXTURE);
        mGL.glLoadIdentity();
        setupFlip(gl, width, height);
        gl.glClearColor(1, 1, 1, 1);
        gl.glClearDepthf(1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Places a perspective camera so the screen rectangle fills the view on the z=0 plane. With a
     * 20 degree field of view and a height of 800, the eye sits at 400 / tan(10°) ≈ 2269 above the
     * screen centre, and the far clip distance is 400 + 2269 ≈ 2669, half a screen height behind
     * that plane.
     */
    private void setupFlip(GL10 gl, int width, int height) {
        gl.glClearColor(0, 0, 0, 0);
        gl.glShadeModel(GL10.GL_SMOOTH);

        gl.glClearDepthf(1);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        gl.glViewport(0, 0, width, height); // Reset The Current Viewport

        gl.glMatrixMode(GL10.GL_PROJECTION); // Select The Projection Matrix
        gl.glLoadIdentity(); // Reset The Projection Matrix

        float angleOfView = 20f;
        float nearPlane = 0.5f;
        float farPlane = height / 2;
        float screenWidth = (float)width;
        float screenHeight = (float)height;
        float aspectRatio = screenWidth / screenHeight;

        float screenCenterZ = height / 2.0f / (float)Math.tan(TextureUtils.d2r(angleOfView / 2));
        GLU.gluPerspective(gl, angleOfView, aspectRatio, nearPlane, farPlane + screenCenterZ);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Eye straight above the screen centre, looking at it with y up, so one GL unit matches
        // one pixel on the z=0 plane.
        GLU.gluLookAt(gl, screenWidth / 2, screenHeight / 2, screenCenterZ, // from eye (camera)
                screenWidth / 2, screenHeight / 2, 0, // to position
                0, 1, 0); // up vector

        // -------------------- Light settings --------------------
        gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_LIGHT0);

        float[] lightAmbient = {
                3.5f, 3.5f, 3.5f, 1.0f
        };
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient, 0);

        // The light sits on the eye axis at the camera distance; a w of 0 makes it directional,
        // and the static light0Position is replaced with this array on every setup.
        light0Position = new float[] {
                0.0f, 0.0f, screenCenterZ, 0.0f
        };
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, light0Position, 0);
    }

    /**
     * Both halves of the front cards are drawn at angle 0, so together they show the texture as
     * one unbent page.
     */
    private void drawFlip(GL10 gl) {
        gl.glClearColor(1, 1, 1, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        frontCards.getTopCard().setAngle(0);
        frontCards.getTopCard().draw(gl);

        frontCards.getBottomCard().setAngle(0);
        frontCards.getBottomCard().draw(gl);
    }

    public void setFlipTexture(FlipTexture texture) {
        frontCards.initCards(texture);
    }

    /**
     * Makes a view-sized texture with the GL context right after the caller drew the paper, and
     * stores it in the adapter under the page index; isRevised marks it for refresh so
     * validTexture rejects it and it is shot again later.
     */
    private FlipTexture doCapture(FlipPaper paper, int pageIndex, GL10 gl, boolean isRevised) {
        FlipTexture texture = new FlipTexture(gl, mWidth, mHeight);
        texture.setNeedRefresh(isRevised);
        paper.getAdapter().cacheTexture(pageIndex, texture);
        return texture;
    }

    /**
     * For papers drawn by an ordinary View: takes an RGB_565 screenshot of the renderer view,
     * uploads it as a texture and caches it for the page.
     */
    private FlipTexture doSnap(FlipPaper paper, int pageIndex, GL10 gl) {
        View view = (View)paper.getRenderer();
        Bitmap bitmap = GrabIt.takeScreenshot(view, Bitmap.Config.RGB_565);
        FlipTexture texture = FlipTexture.createTexture(bitmap, gl);
        paper.getAdapter().cacheTexture(pageIndex, texture);
        return texture;
    }

    private void showActiveTexture(GL10 gl) {
        showTexture(gl, mActiveTexture);
    }

    /**
     * Does nothing for a missing, stale or destroyed texture; otherwise saves the canvas's album
     * GL state, draws the texture full screen with the flip camera and restores the album state
     * for the normal renderer.
     */
    private void showTexture(GL10 gl, FlipTexture texture) {
        if (validTexture(texture)) {
            mCanvas.saveAlbumEnv();
            setFlipTexture(texture);
            prepareFlipDraw(gl, mWidth, mHeight);
            drawFlip(gl);
            mCanvas.restoreAlbumEnv(mWidth, mHeight);
        }
    }

    /**
     * Returns the flip board's draw result; paintOnDraw stops an automatic flip when it equals
     * FlipBoard.DRAW_FINISHED.
     */
    private int drawFlipBoard(GL10 gl) {
        prepareFlipDraw(mGL, mWidth, mHeight);
        return mFlipBox.getFlipBoard().draw(gl);
    }

    /**
     * GL papers are captured through the GL context, other papers through a screenshot of their
     * view.
     */
    private FlipTexture shootPage(FlipPaper flipPaper, int pageIndex, GL10 gl, boolean isRevised) {
        FlipTexture texture;
        if (flipPaper.isGLView()) {
            texture = doCapture(flipPaper, pageIndex, gl, isRevised);
        } else {
            texture = doSnap(flipPaper, pageIndex, gl);
        }
        return texture;
    }

    /**
     * Makes the fallback texture the flip board uses for pages without a cached image, from a
     * frame cleared to grey, then clears back to white; onDrawFrame calls it whenever the current
     * default texture is invalid.
     */
    private void captureDefaultTexture(GL10 gl) {
        Log.e(TAG, "captureDefaultTexture");
        gl.glClearColor(0.4f, 0.4f, 0.4f, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        mDefaultTexture = new FlipTexture(gl, mWidth, mHeight);
        mFlipBox.getFlipBoard().setDefaultTexture(mDefaultTexture);
        gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Handles the three message codes this view posts to the cache handler; an unknown code raises
     * AssertionError.
     */
    public void handleCaching(Message msg) {
        Log.v(TAG, String.format("handleCaching message"));
        switch (msg.what) {
            // A snapshot was taken: pick the next paper to cache and, if that worked, draw a frame
            // to shoot it.
            case MSG_CACHE_CHANGE:
                if (changeCachePaper()) {
                    requestRender();
                }
                break;
            // A flip landed on paper arg1: make it active, hide the owner view group when that
            // paper is not a GL view, and leave the WAIT flip state so onDrawFrame paints again.
            case MSG_FLIP_FINISH:
                int paperIndex = msg.arg1;
                mFlipBox.changePaper(paperIndex, true);
                boolean isGLPaper = true;
                FlipPaper flipPaper = mFlipBox.getPaperController().getPaper(paperIndex);
                if (flipPaper != null) {
                    isGLPaper = flipPaper.isGLView();
                }
                if (!isGLPaper) {
                    mFlipBox.getPaperController().hideOwnerViewGroup();
                }
                setFlipState(FlipState.FINISHED);
                // A GL paper goes through the TO_IDLE pass with a new frame; a view paper goes
                // straight to IDLE with no render request.
                if (isGLPaper) {
                    setDrawStateForIdle(DrawState.IDLE, IdleState.TO_IDLE);
                    requestRender();
                } else {
                    // 直接设为IDLE状态
                    setDrawStateForIdle(DrawState.IDLE, IdleState.IDLE);
                }
                // autoFlip(d, 3) yields four flips in all: the first, then one more per finish
                // message while the count goes 3, 2, 1 to 0.
                if (mAutoFlipCount > 0) {
                    mAutoFlipCount--;
                    autoFlip(mAutoFlipDirect);
                }
                break;
            case MSG_FLIP_SHOWVIEWGROUP:
                mFlipBox.getPaperController().showOwnerViewGroup();
                break;
            default:
                throw new AssertionError(msg.what);
        }
    }

    /**
     * Acts only in CacheState.WAIT, after a snapshot. If the flip box names another paper to
     * cache, it is resumed, moved to its active page, recorded in mCurrCachePaperIndex and cached
     * next under BACK. With none left (-1) the active paper is restored, caching is FINISHED and
     * the view enters TO_IDLE. Returns true when a frame should be drawn; a -1 page index or a
     * null paper or adapter leaves the state unchanged and returns false.
     */
    private boolean changeCachePaper() {
        boolean isOk = false;
        if (mCacheState == CacheState.WAIT) {
            FlipPaper paper = getActiveFlipPaper();
            if (paper != null && paper.getAdapter() != null) {
                int activePageIndex = paper.getAdapter().getActivePageIndex();
                if (activePageIndex == -1) {
                    Log.w(TAG, "onCache getActivePageIndex is -1");
                } else {
                    int cachePaperIndex = mFlipBox.getCachePaperIndex();
                    Log.w(TAG, String.format("changeCache cachePaperIndex %s", cachePaperIndex));
                    if (cachePaperIndex != -1) {
                        mFlipBox.resumePaper(cachePaperIndex);
                        paper = mFlipBox.getPaper(cachePaperIndex);
                        activePageIndex = paper.getAdapter().getActivePageIndex();
                        if (activePageIndex == -1) {
                            Log.w(TAG, String.format(
                                    "onCache cachePaperIndex %s getActivePageIndex is -1",
                                    cachePaperIndex));
                        } else {
                            paper.getRenderer().moveToPage(activePageIndex);
                            mCurrCachePaperIndex = cachePaperIndex;
                            setCacheState(CacheState.BACK);
                            isOk = true;
                        }
                    } else {
                        mCurrCachePaperIndex = -1;
                        backToActivePaper();
                        setCacheState(CacheState.FINISHED);
                        setDrawStateForIdle(DrawState.IDLE, IdleState.TO_IDLE);
                        isOk = true;
                    }
                }
            } else {
                Log.w(TAG, "onCache paper or paper.getAdapter() is null");
            }
        }
        return isOk;
    }

    /**
     * Points the caching cursor at the active paper, so caching begins with the page on screen.
     */
    private void startCache() {
        // CurrentPaperIndex 和 activePaperIndex 同步处理
        mCurrCachePaperIndex = mFlipBox.getActivePaperIndex();
    }

    private void backToActivePaper() {
        // The render-thread lock is held so no frame is drawn while the active paper's renderer is
        // moved back to its active page and the paper made current again.
        lockRenderThread();
        try {
            int paperIndex = mFlipBox.getActivePaperIndex();
            FlipPaper paper = mFlipBox.getPaper(paperIndex);
            paper.getRenderer().moveToPage(paper.getAdapter().getActivePageIndex());
            mFlipBox.changePaper(paperIndex, true);
        } finally {
            unlockRenderThread();
        }
    }

    private void interruptCache() {
        // Pending cache-change messages are dropped first so none can move on to another paper;
        // WAIT keeps paintOnCaching from shooting during the switch; the end state is INTERRUPT
        // with the TO_IDLE pass.
        mCacheHandler.removeMessages(MSG_CACHE_CHANGE);
        setCacheState(CacheState.WAIT);
        backToActivePaper();
        setCacheState(CacheState.INTERRUPT);
        setDrawStateForIdle(DrawState.IDLE, IdleState.TO_IDLE);
    }

    private void stopFlip() {
        // Runs on the render thread when an automatic flip ends, restoring the album GL state
        // saved in startFlip before anything else.
        mCanvas.restoreAlbumEnv(mWidth, mHeight);
        FlipPaper paper = mFlipBox.getFlipBoard().getPaper();
        int pageIndex = mFlipBox.getFlipBoard().getOverPageIndex();
        Log.v(TAG, "stopFlip pageIndex: " + pageIndex);
        // For the box paper the landing index names a paper: it is moved to its active page, its
        // texture stays on screen, FlipState WAIT pauses painting and MSG_FLIP_FINISH hands the
        // switch to the handler. For any other paper the index is a page, which becomes the
        // adapter's active page before the TO_IDLE pass.
        if (paper == mFlipBox.getBoxPaper()) {
            FlipPaper toPaper = mFlipBox.getPaper(pageIndex);
            if (toPaper != null) {
                toPaper.getRenderer().moveToPage(toPaper.getAdapter().getActivePageIndex());
                mActiveTexture = toPaper.getAdapter().getTexture(
                        toPaper.getAdapter().getActivePageIndex());
            }
            setFlipState(FlipState.WAIT);
            mCacheHandler.sendMessage(mCacheHandler.obtainMessage(MSG_FLIP_FINISH, pageIndex, 0));
        } else {
            paper.getAdapter().changeActivePage(pageIndex);
            setDrawStateForIdle(DrawState.IDLE, IdleState.TO_IDLE);
        }
    }

    /**
     * Makes sure the current page has a fresh texture, starts the board in the given direction
     * from the down point, feeds it the first move, then saves the album GL state that stopFlip
     * restores.
     */
    private void startFlip(GL10 gl, int direct, MotionEvent downEvent, MotionEvent moveEvent) {
        prepareFrontTexture(gl);
        mFlipBox.startFlip(direct, downEvent);
        mFlipBox.getFlipBoard().handleTouchEventAfterMove(MotionEvent.ACTION_MOVE, moveEvent.getX(),
                moveEvent.getY());
        mCanvas.saveAlbumEnv();
    }

    private String getDebugInfo() {
        int activePaperIndex = mFlipBox.getActivePaperIndex();

        return String
                .format("当前页：%s , DrawState: %s , CacheState: %s , mMotionEventQueue.isEmpty: %s",
                        activePaperIndex, mDrawState, mCacheState, mMotionEventQueue.isEmpty());
    }

    /**
     * Consumes at most one queued event per frame and advances the draw and flip states; an event
     * impossible in the current state raises AssertionError with the debug info. Always returns
     * null.
     */
    private MotionEvent handleTouchEventOnDraw(GL10 gl) {
        MotionEvent dispatchEvent = null;
        MotionEvent event = mMotionEventQueue.poll();
        if (event == null) {
            return dispatchEvent;
        }
        // A down only records the event; the flip starts with the following move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (mDrawState) {
                case IDLE:
                    mFlipDownEvent = event;
                    break;
                case CACHING:
                case FLIPING:
                    throw new AssertionError("GLRootViewFlip event down 不能出现在 状态: "
                            + mDrawState + " " + getDebugInfo());
                default:
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            switch (mDrawState) {
                case IDLE: {
                    if (mFlipDownEvent == null) {
                        throw new AssertionError("GLRootViewFlip mFlipDownEvent 不能为null "
                                + mDrawState + " " + getDebugInfo());
                    }
                    // The first move after a down starts a manual flip in the direction between
                    // the two points.
                    int moveDirect = FlipBox.getMoveDirect(mFlipDownEvent, event);
                    startFlip(gl, moveDirect, mFlipDownEvent, event);
                    setDrawState(DrawState.FLIPING);
                    setFlipState(FlipState.MANU);
                    break;
                }
                case CACHING:
                    throw new AssertionError("GLRootViewFlipevent move 不能出现在 状态: "
                            + mDrawState + " " + getDebugInfo());
                case FLIPING:
                    boolean needUpdateViewGroup = false;
                    // Only the first move of a view-group flip runs this check, since the flag is
                    // cleared at once.
                    if (mIsFlipByViewGroup) {
                        mIsFlipByViewGroup = false;
                        needUpdateViewGroup = !mFlipBox.getPaperController()
                                .isVisibleOfOwnerViewGroup();
                        if (needUpdateViewGroup) {
                            mCacheHandler
                                    .sendMessage(mCacheHandler.obtainMessage(MSG_FLIP_SHOWVIEWGROUP));
                        }
                    }
                    // Moves reaching the board while it finishes an automatic flip raise; in other
                    // flip states they are ignored.
                    if (mFlipState == FlipState.MANU) {
                        mFlipBox.getFlipBoard().handleTouchEventAfterMove(event.getAction(),
                                event.getX(), event.getY());
                    } else if (mFlipState == FlipState.AUTO) {
                        throw new AssertionError(
                                "GLRootViewFlip event move 不能出现在 状态: FlipState.AUTO "
                                        + getDebugInfo());
                    }
                    break;
                default:
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            switch (mDrawState) {
                case IDLE:
                case CACHING:
                    throw new AssertionError("GLRootViewFlipevent up/cancel 不能出现在 状态: "
                            + mDrawState + " " + getDebugInfo());
                case FLIPING:
                    // The release goes to the board and the state switches to AUTO, so paintOnDraw
                    // keeps drawing until the flip ends.
                    if (mFlipState == FlipState.MANU) {
                        mFlipBox.getFlipBoard().handleTouchEventAfterMove(event.getAction(),
                                event.getX(), event.getY());
                        setFlipState(FlipState.AUTO);
                    } else if (mFlipState == FlipState.AUTO) {
                        throw new AssertionError(
                                "GLRootViewFlip event up/cancel 不能出现在 状态: FlipState.AUTO "
                                        + getDebugInfo());
                    }
                    break;
            }
        }
        return dispatchEvent;
    }

    /**
     * In ACTIVE or BACK, draws the cache paper (GL papers through the base renderer) and, once its
     * renderer reports finished, shoots its active page; only the ACTIVE shot becomes
     * mActiveTexture. It then sets WAIT and posts MSG_CACHE_CHANGE whose arg1 is WAIT's ordinal,
     * read after the change. Returns false only for a missing paper, adapter or page.
     */
    private boolean paintOnCaching(GL10 gl) {
        boolean isOk = true;
        if (mCacheState == CacheState.ACTIVE || mCacheState == CacheState.BACK) {
            FlipPaper paper = mFlipBox.getPaper(mCurrCachePaperIndex);
            if (paper != null && paper.getAdapter() != null) {
                int activePageIndex = paper.getAdapter().getActivePageIndex();
                if (activePageIndex == -1) {
                    Log.w(TAG, "onCache getActivePageIndex is -1");
                    isOk = false;
                } else {
                    if (paper.isGLView()) {
                        super.onDrawFrame(gl);
                    }
                    Log.w(TAG, String.format("paper.getRenderer().isRenderFinished(): %s",
                            paper.getRenderer().isRenderFinished()));
                    if (paper.getRenderer().isRenderFinished()
                            && (mCacheState == CacheState.ACTIVE || mCacheState == CacheState.BACK)) {
                        FlipTexture texture = shootPage(paper, activePageIndex, gl, false);
                        if (mCacheState == CacheState.ACTIVE) {
                            mActiveTexture = texture;
                        }
                        // 状态可能已在其他线程中改变，故重新检测
                        if (mCacheState == CacheState.ACTIVE || mCacheState == CacheState.BACK) {
                            setCacheState(CacheState.WAIT);
                            mCacheHandler.sendMessage(mCacheHandler.obtainMessage(
                                    MSG_CACHE_CHANGE, mCacheState.ordinal(), 0));
                        }
                    }
                }
            } else {
                Log.w(TAG, "onCache paper or paper.getAdapter() is null");
                isOk = false;
            }
        }

        return isOk;
    }

    /**
     * The cached texture is drawn, then the live frame, then the texture again on top, so the
     * snapshot stays visible. While the renderer is unfinished it returns false, staying in
     * TO_IDLE without requesting a frame itself; once finished, or with no valid texture, a non-GL
     * paper or no active page, it returns true, paintOnDraw switches to IDLE and a new frame is
     * requested.
     */
    private boolean paintOnToIdle(GL10 gl) {
        boolean needRefresh = true;
        FlipPaper paper = getActiveFlipPaper();
        if (paper != null && paper.isGLView()) {
            int activePageIndex = paper.getAdapter().getActivePageIndex();
            if (activePageIndex != -1) {
                mActiveTexture = paper.getAdapter().getTexture(activePageIndex);
                if (validTexture(mActiveTexture)) {
                    needRefresh = false;
                    showActiveTexture(gl);
                    super.onDrawFrame(gl);

                    if (paper.getRenderer().isRenderFinished()) {
                        needRefresh = true;
                    }
                    showActiveTexture(gl);
                }
            }
        }

        return needRefresh;
    }

    /**
     * Draws the frame for the current draw state and returns whether another frame should be
     * requested at once.
     */
    private boolean paintOnDraw(GL10 gl) {
        boolean needRefresh = false;
        switch (mDrawState) {
            case IDLE:
                if (mIdleState == IdleState.IDLE) {
                    super.onDrawFrame(gl);
                } else if (mIdleState == IdleState.TO_IDLE) {
                    needRefresh = paintOnToIdle(gl);
                    if (needRefresh) {
                        setIdleState(IdleState.IDLE);
                    }
                }
                break;
            case CACHING:
                showActiveTexture(gl);
                needRefresh = paintOnCaching(gl);
                showActiveTexture(gl);
                break;
            case FLIPING:
                // A manual flip redraws only when events or render requests arrive; an automatic
                // one keeps requesting frames until the board reports it has finished.
                if (mFlipState == FlipState.MANU) {
                    drawFlipBoard(gl);
                } else if (mFlipState == FlipState.AUTO) {
                    int draw = drawFlipBoard(gl);
                    // 返回2时停止翻页
                    if (draw == FlipBoard.DRAW_FINISHED) {
                        stopFlip();
                    }
                    needRefresh = true;
                }
                break;
        }
        if (!needRefresh && !mRenderRequested && mDrawState == DrawState.IDLE
                && mIdleState == IdleState.IDLE && mMotionEventQueue.isEmpty()) {
            CacheState state = CacheState.ACTIVE;
        }
        return needRefresh;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Order matters: stale flip textures are recycled and the default texture recreated before
        // anything draws with them, and a pending layout runs before content is drawn.
        if (mIsFirst) {
            mIsFirst = false;
        }

        // After a surface change this frame draws nothing and only schedules the next one.
        if (mIsSurfaceChanged) {
            mIsSurfaceChanged = false;
            mRenderRequested = false;
            requestRender();
        } else {
            boolean needRefresh = false;
            mFlipBox.recycledFlipTextures(gl);
            if (!validTexture(mDefaultTexture)) {
                if (mDefaultTexture != null) {
                    mDefaultTexture.destroy(gl);
                }
                captureDefaultTexture(gl);
            }
            // 需要重新布局
            if ((mFlags & FLAG_NEED_LAYOUT) != 0) {
                layoutContentPane();
            }
            if (!isTrueFlipEnable()) { // 不可翻页
                super.onDrawFrame(gl);
            } else { // 可以翻页
                mRenderRequested = false;
                // The frame is skipped entirely while caching waits for the handler; while a flip
                // waits for MSG_FLIP_FINISH only the active texture is shown.
                if (mCacheState != CacheState.WAIT && mFlipState != FlipState.WAIT) {
                    mRenderLock.lock();
                    try {
                        handleTouchEventOnDraw(gl);
                        needRefresh = paintOnDraw(gl);
                    } finally {
                        mRenderLock.unlock();
                    }
                    // As only one event is consumed per frame, a non-empty queue forces another
                    // frame; a queued down and move take two frames to start a flip.
                    if (!mMotionEventQueue.isEmpty()) {
                        needRefresh = true;
                    }
                    if (needRefresh) {
                        requestRender();
                    }
                } else if (mFlipState == FlipState.WAIT) {
                    showActiveTexture(gl);
                }
            }
        }
    }

    /**
     * Reshoots the active page before a flip when its cached texture is missing or stale or the
     * renderer is dirty. A GL paper is drawn first, and if its renderer has not finished the
     * texture stays marked for refresh so it is shot again; view papers are screenshot instead.
     */
    private void prepareFrontTexture(GL10 gl) {
        FlipPaper flipPaper = getActiveFlipPaper();
        if (flipPaper != null) {
            int activePageIndex = flipPaper.getAdapter().getActivePageIndex();
            if (activePageIndex != -1) {
                if (!validTexture(flipPaper.getAdapter().getTexture(activePageIndex))
                        || flipPaper.getRenderer().isRenderDirty()) {
                    boolean isRevised = true;
                    if (flipPaper.isGLView()) {
                        super.onDrawFrame(gl);
                        isRevised = !flipPaper.getRenderer().isRenderFinished();
                    }
                    shootPage(flipPaper, activePageIndex, gl, isRevised);
                }
            }
        }
    }

    private boolean validTexture(FlipTexture texture) {
        // A texture is usable only when present, not flagged for refresh and not destroyed.
        return null != texture && !texture.isNeedRefresh() && !texture.isDestroyed();
    }

    @Override
    public void flipShow(FlipPaper paper, boolean isShow) {
    }

    @Override
    public void flipFinished(FlipPaper paper, int paperIndex) {
    }

    @Override
    public void flipRequestRender() {
        requestRender();
    }

    @Override
    public int getFlipViewHeight() {
        return mHeight;
    }

    @Override
    public int getFlipViewWidth() {
        return mWidth;
    }

    /**
     * Back to plain IDLE drawing with every queued touch event dropped.
     */
    private void initRootView() {
        setDrawStateForIdle(DrawState.IDLE, IdleState.IDLE);
        mMotionEventQueue.clear();
    }

    public void showNormalPage() {
        // Turns flipping off fully: no axis and not enabled, so isTrueFlipEnable is false and the
        // base class draws every frame.
        Log.e(TAG, "showNormalPage");
        mFlipDirect = FLIP_NONE;
        mFlipEnable = false;
        mIsFlipByViewGroup = false;
        initRootView();
        requestRender();
    }

    private int mFlipDirect;

    /**
     * Flipping stays on while supportFlip is true or direct is not FLIP_NONE; direct limits the
     * axes canFlip accepts.
     */
    public void showFlipPage(boolean supportFlip, int direct) {
        mFlipDirect = direct;
        mFlipEnable = supportFlip;
        mIsFlipByViewGroup = false;
        requestRender();
    }

    public void autoFlip(int direct, int count) {
        mAutoFlipCount = count;
        mAutoFlipDirect = direct;
        autoFlip(direct);
    }

    /**
     * Simulates a drag by queueing a down at (300, 300), a move past the board's touch scope plus
     * 30 and an up there, bypassing dispatchTouchEvent and canFlip. Direction 1 moves left, 2
     * right, 3 up and 4 down; other values queue a zero-length move. With a touch scope of 50,
     * direction 2 moves to x = 380. showFlipPage then enables horizontal flipping and requests the
     * frame that starts draining.
     */
    public void autoFlip(int direct) {
        Log.v(TAG, "autoFlip");
        if (canEnterFlip() && mDrawState != DrawState.CACHING) {
            float x = 300;
            float y = 300;
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
            mMotionEventQueue.offer(event);
            float delta = mFlipBox.getTouchScope() + 30;
            if (direct == 1) {
                x = x - delta;
            } else if (direct == 2) {
                x = x + delta;
            } else if (direct == 3) {
                y = y - delta;
            } else if (direct == 4) {
                y = y + delta;
            }
            event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x, y, 0);
            mMotionEventQueue.offer(event);

            event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, x, y, 0);
            mMotionEventQueue.offer(event);

            showFlipPage(false, FLIP_HORIZONTAL);
            Log.v(TAG, "autoFlip over");
        } else {
            Log.e(TAG, "错误：不能进入Flip状态  " + getDebugInfo());
        }

    }

    /**
     * A new flip may begin only in IDLE or CACHING with no queued events, so one gesture cannot
     * overlap another still being drained.
     */
    public boolean canEnterFlip() {
        boolean canEnterFlip = false;
        canEnterFlip = (mDrawState == DrawState.IDLE || mDrawState == DrawState.CACHING)
                && mMotionEventQueue.isEmpty();
        if (!canEnterFlip) {
            Log.e(TAG, "canEnterFlip false , " + getDebugInfo());
        }
        return canEnterFlip;
    }

    /**
     * Lets a parent view group that already saw a drag start the flip: the axes are set, a caching
     * draw state moves to the TO_IDLE pass, and the down and move are queued together; later
     * events come through onFlipByViewGroup.
     */
    public void showFlipPageByViewGroup(boolean supportFlip, int direct, MotionEvent downEvent,
            MotionEvent moveDownEvent) {
        mFlipDirect = direct;
        mFlipEnable = supportFlip;
        mIsFlipByViewGroup = true;
        if (canEnterFlip() && mDrawState == DrawState.CACHING) {
            Log.e(TAG, "showFlipPageByViewGroup时，在caching状态 ");
            setDrawStateForIdle(DrawState.IDLE, IdleState.TO_IDLE);
        }
        prepareStartFlip(downEvent, moveDownEvent);
    }

    public void onFlipByViewGroup(MotionEvent event) {
        onFlip(event);
    }

    /**
     * Direction numbers come from FlipBox.getMoveDirect: 1 and 2 count as horizontal, 3 and 4 as
     * vertical. With mFlipDirect FLIP_VERTICAL a direction of 2 is refused, and dispatchTouchEvent
     * then leaves the drag to the children.
     */
    private boolean canFlip(int direct) {
        boolean can = false;
        if (mFlipDirect == FLIP_BOTH) {
            can = true;
        } else if (mFlipDirect == FLIP_HORIZONTAL
                && (direct == 1 || direct == 2)) {
            can = true;
        } else if (mFlipDirect == FLIP_VERTICAL
                && (direct == 3 || direct == 4)) {
            can = true;
        }
        return can;
    }

    /**
     * Down and first move must be queued in this order; the render thread starts the flip on the
     * move only after seeing the down.
     */
    private void prepareStartFlip(MotionEvent downEvent, MotionEvent moveDownEvent) {
        mMotionEventQueue.offer(downEvent);
        mMotionEventQueue.offer(moveDownEvent);
        requestRender();
    }

    private void onFlip(MotionEvent event) {
        mMotionEventQueue.offer(event);
        requestRender();
    }

    private void toIdleDraw() {
        setDrawStateForIdle(DrawState.IDLE, IdleState.IDLE);
    }

    /**
     * A copy turned into ACTION_CANCEL, so the children drop the gesture the flip takes over while
     * the caller's event is left unchanged.
     */
    private MotionEvent getCancelEvent(MotionEvent event) {
        MotionEvent cancelEvent = MotionEvent.obtain(event);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        return cancelEvent;
    }

    private void setTouchState(TouchState state) {
        mTouchState = state;
    }

    private TouchState mTouchState = TouchState.IDLE;

    /**
     * Touch half of the hand-off. A down is accepted only if a flip can begin; it then interrupts
     * any caching and also reaches the children. The first move with a known direction decides: an
     * allowed axis cancels the children's gesture and queues down and move, a refused axis leaves
     * the gesture to the children, and no direction yet keeps waiting. Always reports the event
     * consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isTrueFlipEnable()) {
            boolean isSuperDispachFirst = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (canEnterFlip()) {
                    mDownEvent = MotionEvent.obtain(event);
                    // 正在Cache时，需要立即结束掉
                    if (mDrawState == DrawState.CACHING) {
                        interruptCache();
                    }
                    isSuperDispachFirst = true;
                    setTouchState(TouchState.IDLE);
                } else {
                    setTouchState(TouchState.DISCARD);
                    Log.e(TAG,
                            String.format(
                                    "dispatchTouchEvent DISCARD, mDrawState: %s , mMotionEventQueue.isEmpty: %s",
                                    mDrawState, mMotionEventQueue.isEmpty()));
                }
            }
            if (mTouchState != TouchState.DISCARD) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mTouchState == TouchState.IDLE) {
                        if (mDownEvent == null) {
                            setTouchState(TouchState.DISCARD);
                        } else {
                            int moveDirect = FlipBox.getMoveDirect(mDownEvent, event);

                            if (moveDirect != 0) {

                                if (canFlip(moveDirect)) {
                                    if (canEnterFlip()) {
                                        MotionEvent cancelEvent = getCancelEvent(event);
                                        super.dispatchTouchEvent(cancelEvent);
                                        prepareStartFlip(mDownEvent, MotionEvent.obtain(event));
                                        setTouchState(TouchState.FLIPING);
                                    } else {
                                        setTouchState(TouchState.DISCARD);
                                    }

                                } else {
                                    // A drag along a refused axis resets the render side to plain
                                    // IDLE before the children take over.
                                    toIdleDraw();
                                    setTouchState(TouchState.NOFLIPING);
                                }
                            }
                            if (mTouchState == TouchState.IDLE
                                    || mTouchState == TouchState.NOFLIPING) {
                                isSuperDispachFirst = true;
                            }
                        }
                    } else if (mTouchState == TouchState.FLIPING) {
                        onFlip(MotionEvent.obtain(event)); // 否则会被回收
                    } else if (mTouchState == TouchState.NOFLIPING) {
                        isSuperDispachFirst = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (mTouchState == TouchState.FLIPING) {
                        onFlip(MotionEvent.obtain(event)); // 否则会被回收
                    } else {
                        CacheState state = CacheState.INTERRUPT;
                        isSuperDispachFirst = true;
                    }
                }
            }

            if (isSuperDispachFirst) {
                super.dispatchTouchEvent(event);
            }
        } else {
            // With flipping off, queue and states are reset so a later enable starts from IDLE,
            // and every event goes to the children.
            mMotionEventQueue.clear();
            setDrawStateForIdle(DrawState.IDLE, IdleState.IDLE);
            setTouchState(TouchState.DISCARD);
            super.dispatchTouchEvent(event);
        }
        return true;
    }

    /**
     * Master switch set by setFlipEnable; isTrueFlipEnable needs it besides the page settings.
     */
    private volatile boolean mCanFlip = true;

    @Override
    public boolean isFlipEnable() {
        return mFlipEnable;
    }

    private boolean isTrueFlipEnable() {
        // Flipping counts as on when the master switch allows it and the page either enables
        // flipping or names an axis.
        return mCanFlip && (mFlipEnable || mFlipDirect != FLIP_NONE);
    }

    /**
     * Turning flipping off is refused while a gesture has left IDLE and a flip is still queued or
     * drawn, so a flip already in progress still gets its UP.
     */
    public boolean setFlipEnable(boolean canFlip) {
        // Returns false only when a disable is refused; enabling always succeeds.
        boolean can = true;
        if (canFlip || mTouchState == TouchState.IDLE || canEnterFlip()) {
            mCanFlip = canFlip;
        } else {
            can = false;
        }
        return can;
    }

}
