/*
 * Shows a vertically scrolled run of slots: mLayout maps indices and scroll position to rectangles
 * and the visible range, and each frame draws the visible slots through mRenderer, whose returned
 * flags say whether more work remains. Every scroll change goes through setScrollPosition, which
 * clamps, tells the layout and passes a changed visible range to the renderer under the GL render
 * lock. Touches feed a gesture detector whose callbacks map positions to slot indices for the
 * SimpleListener, while a Scroller drives flings. Requested start or centre positions wait until
 * the view has a height and the slot exists.
 */
package com.ixmelio.album.ui;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.GLRoot;
import com.andorid.gallery3d.glrender.RelativePosition;
import com.andorid.gallery3d.glrender.StringTexture;
import com.android.gallery3d.anim.AnimationTime;
import com.anodrid.flip.PaperRenderer;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.Config;
import com.ixmelio.album.GLRootPane;
import com.ixmelio.album.R;
import com.ixmelio.album.data.MediaItem;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Scrolling container of slots: asks its layout where each slot is, draws the visible ones through
 * its renderer, turns touches into slot taps, long taps and scrolls, and serves as a flip page.
 */
public class GLSlotView extends GLView implements PaperRenderer {
    private static final String TAG = "GLSlotView";
    /**
     * Pixels below its final place where a slot starts in the rising animation.
     */
    private static final int RISING_DISTANCE = 300;

    protected AbstractAppActivity mActivity;
    protected AbstractLayout mLayout;
    private AbstractSlotRenderer mRenderer;
    private SimpleListener mListener;
    private final GLGestureDetector mGestureDetector;
    private final Scroller mScroller;
    private TitleBarView mBarView;
    private ScrollBar mScrollBar;
    private SlotAnimation mAnimation;
    private final Rect mTempRect = new Rect();

    /**
     * Pending positions; -1 means none is waiting to be applied.
     */
    private int mStartIndex = -1;
    private int mCenterIndex = -1;
    /**
     * Last range passed to the renderer, used to report only real changes.
     */
    private int mLastVisibleStart = -1;
    private int mLastVisibleEnd = -1;
    /**
     * True when the DOWN stopped a running fling, so that touch is not taken as a tap.
     */
    private boolean mDownInScrolling;
    private boolean mLongPressed;
    /** How far the content was pulled down past its top in the current gesture. */
    protected int mOverScrollY;
    private boolean mLoadingContent;
    /**
     * Set by render when a frame needed no further work, reported to the flip code.
     */
    private boolean mRenderFinished;
    private boolean mRenderDirty;

    public GLSlotView(AbstractAppActivity activity) {
        mActivity = activity;
        mScroller = new Scroller(activity, new DecelerateInterpolator());
        mGestureDetector = new GLGestureDetector(activity, new MyGestureListener());
    }

    public void setSlotRenderer(AbstractSlotRenderer renderer) {
        mRenderer = renderer;
    }

    public AbstractSlotRenderer getSlotRenderer() {
        return mRenderer;
    }

    public void setListener(SimpleListener listener) {
        mListener = listener;
    }

    public AbstractLayout getLayout() {
        return mLayout;
    }

    public int getVisibleStart() {
        return mLayout.getVisibleStart();
    }

    public int getVisibleEnd() {
        return mLayout.getVisibleEnd();
    }

    public int getScrollX() {
        return 0;
    }

    public int getScrollY() {
        return mScrollY;
    }

    public Rect getSlotRect(int index) {
        return mLayout.getSlotRect(index, new Rect());
    }

    /** Scrolls so that the slot index is at the top once the slots are laid out. */
    public void setStartIndex(int index) {
        // Applied at once if the view has a height and the slot exists, otherwise kept for a later
        // setSlotCount or layout.
        mStartIndex = index;
        applyPendingPosition();
    }

    /** Scrolls so that the slot is centred; kept until the slot exists. */
    public void setCenterIndex(int index) {
        mCenterIndex = index;
        applyPendingPosition();
    }

    public boolean setSlotCount(int slotCount) {
        // Re-clamps the current scroll against the new limit, then retries pending positions that
        // may refer to slots that now exist.
        boolean changed = mLayout.setSlotCount(slotCount);
        setScrollPosition(mScrollY);
        applyPendingPosition();
        if (mScrollBar != null) mScrollBar.setMax(mLayout.getScrollLimit());
        invalidate();
        return changed;
    }

    public void makeSlotVisible(int index) {
        // Out-of-range indices are ignored. Scrolls the least needed: with scroll 500, height 800
        // and a slot bottom of 1450, the scroll becomes 650.
        if (index < 0 || index >= mLayout.getSlotCount()) return;
        mLayout.getFullSlotRect(index, mTempRect);
        int height = getHeight();
        if (mTempRect.top < mScrollY) {
            setScrollPosition(mTempRect.top);
        } else if (mTempRect.bottom > mScrollY + height) {
            setScrollPosition(mTempRect.bottom - height);
        }
        invalidate();
    }

    private void applyPendingPosition() {
        int count = mLayout.getSlotCount();
        // Nothing can be placed before layout gives a height, so pending indices stay set.
        if (getHeight() <= 0) return;
        if (mStartIndex >= 0 && mStartIndex < count) {
            mLayout.getFullSlotRect(mStartIndex, mTempRect);
            setScrollPosition(mTempRect.top);
            mStartIndex = -1;
        }
        if (mCenterIndex >= 0 && mCenterIndex < count) {
            mLayout.getFullSlotRect(mCenterIndex, mTempRect);
            // Example: a slot spanning 1200 to 1400 in an 800-pixel view gives 1300 - 400 = 900,
            // then clamped by setScrollPosition.
            setScrollPosition(mTempRect.centerY() - getHeight() / 2);
            mCenterIndex = -1;
        }
    }

    protected void setScrollPosition(int position) {
        // Clamps to 0..scroll limit: with a limit of 2000, 2500 becomes 2000 and -40 becomes 0.
        position = Math.max(0, Math.min(position, mLayout.getScrollLimit()));
        mScrollY = position;
        mLayout.setScrollPosition(position);
        checkVisibleRange();
    }

    private void checkVisibleRange() {
        int start = mLayout.getVisibleStart();
        int end = mLayout.getVisibleEnd();
        // Called on every scroll change and every frame, but the renderer hears only when start or
        // end actually moves.
        if (start != mLastVisibleStart || end != mLastVisibleEnd) {
            mLastVisibleStart = start;
            mLastVisibleEnd = end;
            if (mRenderer == null) return;
            // Layout may run on a worker thread; the window changes only under the render lock.
            GLRoot root = getGLRoot();
            if (root != null) root.lockRenderThread();
            try {
                mRenderer.onVisibleRangeChanged(start, end);
            } finally {
                if (root != null) root.unlockRenderThread();
            }
        }
    }

    public void setLoadingContent(boolean loading) {
        mLoadingContent = loading;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The layout is sized first so slot size, scroll limit and the scroll bar's maximum all
        // come from the new dimensions.
        mLayout.setSize(right - left, bottom - top);
        if (mRenderer != null) {
            mRenderer.onSlotSizeChanged(mLayout.getSlotWidth(), mLayout.getSlotHeight());
        }
        if (mScrollBar != null) {
            // The scroll bar is placed mBarWidth wide against the right edge, spanning the full
            // height.
            mScrollBar.layout(right - mScrollBar.mBarWidth, top, right, bottom);
            mScrollBar.setMax(mLayout.getScrollLimit());
        }
        // The old scroll position is re-clamped for the new size before pending positions are
        // applied.
        setScrollPosition(mScrollY);
        applyPendingPosition();
    }

    public void createScrollBar(GLRootPane rootPane) {
        mScrollBar = new ScrollBar();
        rootPane.addComponent(mScrollBar);
    }

    public ScrollBar getScrollBar() {
        return mScrollBar;
    }

    /** Creates the title bar and installs it into the root pane. */
    public void initBar(GLRootPane rootPane) {
        mBarView = new TitleBarView(mActivity, Config.SpecConfig.get(mActivity).mTitleBarSpec);
        rootPane.setBarView(mBarView);
    }

    public TitleBarView getBarView() {
        return mBarView;
    }

    /** Slots rise into place from below. */
    public void startRisingAnimation() {
        mAnimation = new RisingAnimation();
        mAnimation.start();
        invalidate();
    }

    /** An effect holding the slot's photo, with its rectangle in the root pane. */
    protected PhotoFallbackEffect newFallbackEffect(PhotoFallbackEffect.Transition transition,
            GLRootPane rootPane, int slotIndex) {
        PhotoFallbackEffect effect = new PhotoFallbackEffect(transition);
        // Without a renderer, window, album entry or loaded texture, the effect is returned with
        // no entries.
        AbstractSlidingWindow window = mRenderer == null ? null : mRenderer.getSlidingWindow();
        AbstractSlidingWindow.AbstractEntry e = window == null ? null : window.get(slotIndex);
        if (!(e instanceof AlbumSlidingWindow.AlbumEntry)) return effect;
        AlbumSlidingWindow.AlbumEntry entry = (AlbumSlidingWindow.AlbumEntry) e;
        if (entry.bitmapTexture == null) return effect;
        Rect offset = new Rect();
        rootPane.getBoundsOf(this, offset);
        Rect rect = mLayout.getSlotRect(slotIndex, new Rect());
        // Shifts the slot from content coordinates into root-pane coordinates: adds this view's
        // offset in the root and subtracts the scroll.
        rect.offset(offset.left, offset.top - mScrollY);
        effect.addEntry(entry.path, rect, entry.bitmapTexture);
        return effect;
    }

    public void setRenderDirty() {
        mRenderDirty = true;
    }

    @Override
    public boolean isRenderDirty() {
        return mRenderDirty;
    }

    /** True once a frame drew every visible slot with nothing left to load or animate. */
    @Override
    public boolean isRenderFinished() {
        return mRenderFinished;
    }

    /** Makes the view the shown page again; the next frame renders it anew for the flip. */
    @Override
    public void moveToPage(int page) {
        // Resetting both flags makes the flip code wait for a fresh, complete frame of this page.
        mRenderDirty = false;
        mRenderFinished = false;
        invalidate();
    }

    @Override
    protected void render(GLCanvas canvas) {
        // While a fling runs, each frame takes the Scroller's position and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            setScrollPosition(mScroller.getCurrY());
            invalidate();
        }
        checkVisibleRange();
        int requestFlags = 0;
        long now = AnimationTime.get();
        if (mAnimation != null) {
            // Bit 2 means another frame is needed; it is set while the animation is still running.
            if (mAnimation.calculate(now)) requestFlags |= 2;
            if (!mAnimation.isActive()) mAnimation = null;
        }
        canvas.save(GLCanvas.SAVE_FLAG_ALL);
        // Slots and child views are drawn in content coordinates, so one translation scrolls them
        // all.
        canvas.translate(0, -mScrollY);
        for (int i = mLayout.getVisibleStart(), n = mLayout.getVisibleEnd(); i < n; i++) {
            requestFlags |= renderItem(canvas, i);
        }
        for (int i = 0, n = getComponentCount(); i < n; i++) {
            GLView component = getComponent(i);
            // Recycled bars are skipped but still count as components.
            if (component instanceof GLBarView && ((GLBarView) component).isRecycle) continue;
            renderChild(canvas, component);
        }
        canvas.restore();
        // Any nonzero flag means the frame is incomplete; only bit 2 schedules another frame here,
        // so other bits just keep mRenderFinished false.
        if (requestFlags != 0) {
            mRenderFinished = false;
            if ((requestFlags & 2) != 0) invalidate();
        } else {
            mRenderFinished = true;
            // New content has been drawn in full: the page differs from any earlier shot.
            if (mLoadingContent) {
                // The renderer is told once, on the first complete frame after
                // setLoadingContent(true).
                mLoadingContent = false;
                if (mRenderer != null) mRenderer.renderFinished();
            }
        }
    }

    private int renderItem(GLCanvas canvas, int index) {
        Rect rect = mLayout.getSlotRect(index, mTempRect);
        canvas.save(GLCanvas.SAVE_FLAG_ALL);
        canvas.translate(rect.left, rect.top);
        // The animation adds its own transform on top of the slot's origin and is given the slot
        // rectangle.
        if (mAnimation != null) mAnimation.apply(canvas, index, rect);
        int flags = mRenderer == null ? 0 : mRenderer.renderSlot(canvas, index, 0,
                rect.width(), rect.height(), rect.left, rect.top);
        canvas.restore();
        return flags;
    }

    @Override
    protected boolean dispatchTouchEvent(MotionEvent event) {
        // Children (the slot bars) live in content coordinates.
        int scrollY = mScrollY;
        // Shifted by the scroll so child hit tests use content coordinates, then restored so
        // callers see the event unchanged.
        event.offsetLocation(0, scrollY);
        boolean handled = super.dispatchTouchEvent(event);
        event.offsetLocation(0, -scrollY);
        return handled;
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        int scrollY = mScrollY;
        // Reverses the shift from dispatchTouchEvent so the detector sees view coordinates; slotAt
        // adds the scroll back.
        event.offsetLocation(0, -scrollY);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mOverScrollY = 0;
            mLongPressed = false;
            // A DOWN stops any running fling and records whether one was running.
            mDownInScrolling = !mScroller.isFinished();
            mScroller.forceFinished(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // CANCEL is reported as an up too, with whether a long press happened in this gesture.
            if (mListener != null) mListener.onUp(mLongPressed);
            invalidate();
        }
        event.offsetLocation(0, scrollY);
        return true;
    }

    private int slotAt(MotionEvent e) {
        // Example: a touch at y 120 with scroll 900 is looked up at content y 1020.
        return mLayout.getSlotIndexByPosition(Math.round(e.getX()), Math.round(e.getY()) + mScrollY);
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            int index = slotAt(e);
            if (index >= 0 && mListener != null) mListener.onDown(index);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap that only stopped a fling does not select a slot.
            if (mDownInScrolling) return true;
            int index = slotAt(e);
            if (index >= 0 && mListener != null) mListener.onSingleTapUp(index, e);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = slotAt(e);
            if (index >= 0 && mListener != null) {
                // Only a long press on a slot counts; onUp later reports it.
                mLongPressed = true;
                mListener.onLongTap(index, e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            int target = mScrollY + Math.round(dy);
            // dy is the finger's pull distance; pulling down 30 pixels at the top gives target
            // -30, so mOverScrollY grows by 30 while the scroll stays clamped at 0.
            if (target < 0) mOverScrollY -= target;
            setScrollPosition(target);
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            // Upward finger velocity scrolls down, so vy is negated; the fling is bounded to
            // 0..scroll limit.
            mScroller.fling(0, mScrollY, 0, -Math.round(vy), 0, 0, 0, mLayout.getScrollLimit());
            invalidate();
            return true;
        }
    }

    /** Receives slot gestures; override only what is needed. */
    public static class SimpleListener {
        public void onDown(int index) {
        }

        public void onUp(boolean followedByLongPress) {
        }

        public void onSingleTapUp(int index) {
        }

        public void onSingleTapUp(int index, MotionEvent event) {
            // The event-taking variants forward to the index-only ones, so a subclass may override
            // either form.
            onSingleTapUp(index);
        }

        public void onLongTap(int index) {
        }

        public void onLongTap(int index, MotionEvent event) {
            onLongTap(index);
        }
    }

    /** A progress from 0 to 1 over a fixed time, applied to each slot or item being drawn. */
    public static abstract class SlotAnimation {
        private static final int DURATION = 400;
        private static final long NO_ANIMATION = -1;
        private static final long ANIMATION_START = -2;
        private final Interpolator mInterpolator = new DecelerateInterpolator(2);
        private long mStartTime = NO_ANIMATION;
        protected float mProgress;

        public void start() {
            // The start time is fixed at the first calculate call, so the animation starts from
            // the first frame drawn, not from when start was called.
            mStartTime = ANIMATION_START;
            mProgress = 0;
        }

        public boolean isActive() {
            return mStartTime != NO_ANIMATION;
        }

        /** Returns true while more frames are needed. */
        public boolean calculate(long now) {
            if (mStartTime == NO_ANIMATION) return false;
            if (mStartTime == ANIMATION_START) mStartTime = now;
            // Example: 200 ms after the start, t is 0.5 and the interpolator with factor 2 gives 1
            // - (1 - 0.5)^4 = 0.9375.
            float t = Math.min(1f, Math.max(0f, (float) (now - mStartTime) / DURATION));
            mProgress = mInterpolator.getInterpolation(t);
            // Once t reaches 1 the animation ends, so calculate returns false and render drops it.
            if (t >= 1f) mStartTime = NO_ANIMATION;
            return mStartTime != NO_ANIMATION;
        }

        public abstract void apply(GLCanvas canvas, int itemIndex, Rect target);
    }

    /** Items move out from a centre point to their own places, growing as they go. */
    public static class ScatteringAnimation extends SlotAnimation {
        private final RelativePosition mCenter;

        public ScatteringAnimation(RelativePosition center) {
            mCenter = center;
        }

        @Override
        public void apply(GLCanvas canvas, int itemIndex, Rect target) {
            // Example: centre (500, 500), slot centre (100, 100), progress 0.5 shift the slot by
            // (200, 200), halfway from the centre, at half opacity.
            float rest = 1f - mProgress;
            canvas.translate((mCenter.getX() - target.centerX()) * rest,
                    (mCenter.getY() - target.centerY()) * rest);
            canvas.setAlpha(mProgress);
        }
    }

    private class RisingAnimation extends SlotAnimation {
        @Override
        public void apply(GLCanvas canvas, int slotIndex, Rect target) {
            // At progress 0 the slot is drawn 300 pixels low; at 0.9375 it is 18.75 pixels low.
            canvas.translate(0, RISING_DISTANCE * (1f - mProgress));
        }
    }

    /** A thin bar on the right showing the scroll position, optionally with the visible date. */
    public class ScrollBar extends GLView {
        private final int mBarWidth;
        private final int mThumbHeight;
        private final int mFontSize;
        private final int mTextPadding;
        private int mMax;
        private boolean mTextVisible;
        private StringTexture mText;
        private long mTextTime = -1;

        ScrollBar() {
            mBarWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.scrollbar_width);
            mThumbHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.scrollbar_height);
            mFontSize = mActivity.getResources().getDimensionPixelSize(R.dimen.scrollbar_fontSize);
            mTextPadding = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.scrollbar_text_padding);
        }

        public void setMax(int max) {
            mMax = max;
        }

        public void setTextVisible(boolean visible) {
            mTextVisible = visible;
        }

        @Override
        protected void render(GLCanvas canvas) {
            // With no scrollable range there is no thumb to place, and this also avoids dividing
            // by zero.
            if (mMax <= 0) return;
            // The thumb travels over height minus thumb height: height 1000, thumb 100, scroll 450
            // of 900 give y 450. The long cast keeps the product from overflowing int.
            int y = (int) ((long) (getHeight() - mThumbHeight) * GLSlotView.this.mScrollY / mMax);
            canvas.fillRect(0, y, mBarWidth, mThumbHeight, 0x80FFFFFF);
            if (mTextVisible) {
                updateText();
                if (mText != null) {
                    // The date is drawn to the left of the bar, centred on the thumb.
                    mText.draw(canvas, -mText.getWidth() - mTextPadding,
                            y + (mThumbHeight - mText.getHeight()) / 2);
                }
            }
        }

        private void updateText() {
            AbstractSlidingWindow window = mRenderer == null ? null : mRenderer.getSlidingWindow();
            AbstractSlidingWindow.AbstractEntry entry = window == null ? null
                    : window.get(getVisibleStart());
            // The label shows the date of the first visible slot's item, when that item is a
            // MediaItem.
            if (entry == null || !(entry.item instanceof MediaItem)) return;
            long time = ((MediaItem) entry.item).getDateInMs();
            // The texture is rebuilt only when that date in milliseconds changes, recycling the
            // old one first.
            if (time == mTextTime) return;
            mTextTime = time;
            if (mText != null) mText.recycle();
            mText = StringTexture.newInstance(
                    new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)),
                    mFontSize, 0xFFFFFFFF, GLSlotView.this.getWidth() / 2, false);
        }
    }
}
