/*
 * Base for slot layouts. It holds the view size, slot count, scroll position and spec. When the
 * size or the count changes, initLayoutParameters recomputes the slot size, scroll limit and
 * visible range; a scroll move updates only the visible range. GridLayout fills it with equal
 * columns of square content plus an item bar. There an index maps to a row and a column by
 * arithmetic, so rectangles and hit tests need no search.
 */
package com.ixmelio.album.ui;

import android.graphics.Rect;

/**
 * Maps slot indices to rectangles in content coordinates and tracks the visible range and the
 * scroll limit for a view of a given size.
 */
public abstract class AbstractLayout {

    public static class AbstractSpec {
        public int rowsPort;
        public int colsPort;
        public int hSlotGap;
        public int vSlotGap;
        public int itemBarHeight;
        /**
         * 0 puts the item bar below the content; any other value puts it above.
         */
        public int itemBarPlace;
    }

    protected AbstractSpec mSpec;
    protected int mSlotWidth;
    protected int mSlotHeight;
    protected int mWidth;
    protected int mHeight;
    protected int mSlotCount;
    protected int mScrollPosition;
    protected int mScrollLimit;
    protected int mVisibleStart;
    protected int mVisibleEnd;

    public AbstractLayout(AbstractSpec spec) {
        mSpec = spec;
    }

    public AbstractSpec getSlotSpec() {
        return mSpec;
    }

    /**
     * Setting the size recomputes everything through initLayoutParameters.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        initLayoutParameters();
    }

    public boolean setSlotCount(int slotCount) {
        // Returns false and skips the recomputation when the count is unchanged; true tells the
        // caller the layout changed.
        if (slotCount == mSlotCount) return false;
        mSlotCount = slotCount;
        initLayoutParameters();
        return true;
    }

    public int getSlotCount() {
        return mSlotCount;
    }

    public int getSlotWidth() {
        return mSlotWidth;
    }

    public int getSlotHeight() {
        return mSlotHeight;
    }

    public void setScrollPosition(int position) {
        // Only the visible range is updated; the position is not clamped to the scroll limit here.
        mScrollPosition = position;
        updateVisibleSlotRange();
    }

    public int getScrollLimit() {
        return mScrollLimit;
    }

    public int getVisibleStart() {
        return mVisibleStart;
    }

    public int getVisibleEnd() {
        return mVisibleEnd;
    }

    /** The slot's content rectangle, without its item bar. */
    public abstract Rect getSlotRect(int index, Rect rect);

    /** The slot's whole rectangle: content plus item bar. */
    public abstract void getFullSlotRect(int index, Rect rect);

    /** The slot under a point in content coordinates, or -1. */
    public abstract int getSlotIndexByPosition(int x, int y);

    public abstract void updateVisibleSlotRange();

    protected abstract void initLayoutParameters();

    /** Square slots in colsPort columns, scrolling vertically. */
    public static class GridLayout extends AbstractLayout {

        public GridLayout(AbstractSpec spec) {
            super(spec);
        }

        @Override
        protected void initLayoutParameters() {
            // At least one column, so a zero spec cannot divide by zero.
            int cols = Math.max(1, mSpec.colsPort);
            // Gaps only between columns. Example: width 1080, 4 columns, gap 8: (1080-24)/4 = 264.
            mSlotWidth = Math.max(0, (mWidth - (cols - 1) * mSpec.hSlotGap) / cols);
            mSlotHeight = mSlotWidth + mSpec.itemBarHeight;
            // Rounds up: 10 slots in 4 columns need 3 rows.
            int rows = (mSlotCount + cols - 1) / cols;
            // Example: 3 rows, slot height 300, gap 8: 3*308-8 = 916.
            int contentLength = rows * (mSlotHeight + mSpec.vSlotGap) - mSpec.vSlotGap;
            mScrollLimit = Math.max(0, contentLength - mHeight);
            updateVisibleSlotRange();
        }

        @Override
        public Rect getSlotRect(int index, Rect rect) {
            getFullSlotRect(index, rect);
            // Cuts the bar off the full rectangle: from the bottom when itemBarPlace is 0,
            // otherwise from the top.
            if (mSpec.itemBarPlace == 0) {
                rect.bottom -= mSpec.itemBarHeight;
            } else {
                rect.top += mSpec.itemBarHeight;
            }
            return rect;
        }

        @Override
        public void getFullSlotRect(int index, Rect rect) {
            int cols = Math.max(1, mSpec.colsPort);
            int col = index % cols;
            int row = index / cols;
            int x = col * (mSlotWidth + mSpec.hSlotGap);
            int y = row * (mSlotHeight + mSpec.vSlotGap);
            rect.set(x, y, x + mSlotWidth, y + mSlotHeight);
        }

        @Override
        public int getSlotIndexByPosition(int x, int y) {
            int cols = Math.max(1, mSpec.colsPort);
            // Negative points and an unsized layout hit nothing.
            if (x < 0 || y < 0 || mSlotWidth <= 0) return -1;
            int col = x / (mSlotWidth + mSpec.hSlotGap);
            int row = y / (mSlotHeight + mSpec.vSlotGap);
            // Points in the gap after a column or row hit nothing, as do columns past the last.
            if (col >= cols || x % (mSlotWidth + mSpec.hSlotGap) >= mSlotWidth
                    || y % (mSlotHeight + mSpec.vSlotGap) >= mSlotHeight) {
                return -1;
            }
            int index = row * cols + col;
            // A point in the last row beyond the final slot also gives -1.
            return index < mSlotCount ? index : -1;
        }

        @Override
        public void updateVisibleSlotRange() {
            int cols = Math.max(1, mSpec.colsPort);
            int unit = mSlotHeight + mSpec.vSlotGap;
            // Guard for a layout with no slot height and no gap, which would divide by zero.
            if (unit <= 0) {
                mVisibleStart = mVisibleEnd = 0;
                return;
            }
            int startRow = mScrollPosition / unit;
            // Rounds the bottom up so a partly shown row counts. Example: unit 308, scroll 100,
            // height 600: (1007)/308 = 3, so with 4 columns slots 0..12 are visible.
            int endRow = (mScrollPosition + mHeight + unit - 1) / unit;
            mVisibleStart = Math.max(0, Math.min(mSlotCount, startRow * cols));
            mVisibleEnd = Math.max(mVisibleStart, Math.min(mSlotCount, endRow * cols));
        }
    }
}
