/*
 * Lays out a vertical list of full-width slots, each described by an Area in mAreaList that a
 * subclass fills with a top and a content height. Each slot spans its content height plus the
 * spec's item bar, and the spec's vertical gap separates slots. The scroll limit follows from the
 * last Area's bottom. The visible range and hit tests walk the list from the start, and only the
 * first mSlotCount areas count. The visible-range scan stops at the first area starting below the
 * view, so it relies on areas being stored in increasing mTop order.
 */
package com.ixmelio.album.ui;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertically stacked slots of different heights. Each slot is one Area whose mTop is the top of
 * the whole slot (content plus item bar); subclasses rebuild mAreaList from their data.
 */
public abstract class AbstractFlowLayout extends AbstractLayout {

    public static class Area {
        public int mTop;
        public int mHeight;
        public int count;
        public int maxRow;
        public int maxColumn;
        public int itemWidth;
        public int itemHeight;
        public boolean isItemHeightChanged;
    }

    protected List<Area> mAreaList = new ArrayList<Area>();

    public AbstractFlowLayout(AbstractSpec spec) {
        super(spec);
    }

    public void clearAreaList() {
        mAreaList.clear();
    }

    /** Distance from this area's top to the next area's top. */
    public int getRowItemHeight(Area area) {
        // Example: height 200, bar 40, gap 8 gives 248.
        return area.mHeight + mSpec.itemBarHeight + mSpec.vSlotGap;
    }

    public void updateScrollLimit() {
        List<Area> areas = mAreaList;
        int contentLength = 0;
        if (!areas.isEmpty()) {
            Area last = areas.get(areas.size() - 1);
            // Subtracts the gap since none follows the last slot. Example: last top 500, height
            // 200, bar 40, gap 8: 500+248-8 = 740, so a view 600 high gets a limit of 140.
            contentLength = last.mTop + getRowItemHeight(last) - mSpec.vSlotGap;
        }
        // Never negative: content shorter than the view cannot scroll.
        mScrollLimit = Math.max(0, contentLength - mHeight);
        updateVisibleSlotRange();
    }

    @Override
    protected void initLayoutParameters() {
        // Each slot spans the view width.
        mSlotWidth = mWidth;
        updateScrollLimit();
    }

    public Area getArea(int index) {
        List<Area> areas = mAreaList;
        return index >= 0 && index < areas.size() ? areas.get(index) : null;
    }

    @Override
    public void getFullSlotRect(int index, Rect rect) {
        Area area = getArea(index);
        if (area == null) {
            rect.set(0, 0, 0, 0);
            return;
        }
        rect.set(0, area.mTop, mWidth, area.mTop + area.mHeight + mSpec.itemBarHeight);
    }

    @Override
    public Rect getSlotRect(int index, Rect rect) {
        getImageSlotRect(index, rect);
        return rect;
    }

    /** The content part of the slot: below the bar, or above it when itemBarPlace is 0. */
    public void getImageSlotRect(int index, Rect rect) {
        Area area = getArea(index);
        if (area == null) {
            rect.set(0, 0, 0, 0);
            return;
        }
        // Example: top 500, bar 40, height 200: content 500..700 when place is 0, otherwise
        // 540..740.
        int top = area.mTop + (mSpec.itemBarPlace == 0 ? 0 : mSpec.itemBarHeight);
        rect.set(0, top, mWidth, top + area.mHeight);
    }

    @Override
    public int getSlotIndexByPosition(int x, int y) {
        List<Area> areas = mAreaList;
        // Areas beyond the slot count are ignored even if the list is longer.
        int n = Math.min(areas.size(), mSlotCount);
        for (int i = 0; i < n; i++) {
            Area area = areas.get(i);
            // The hit area includes the bar; x is not checked because slots span the full width.
            if (y >= area.mTop && y < area.mTop + area.mHeight + mSpec.itemBarHeight) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void updateVisibleSlotRange() {
        List<Area> areas = mAreaList;
        int n = Math.min(areas.size(), mSlotCount);
        int start = n;
        int end = n;
        int bottom = mScrollPosition + mHeight;
        for (int i = 0; i < n; i++) {
            Area area = areas.get(i);
            int areaBottom = area.mTop + area.mHeight + mSpec.itemBarHeight;
            // start is the first area whose bottom lies below the scroll top, and end is the first
            // area starting at or past the view bottom; if none does, end stays n.
            if (start == n && areaBottom > mScrollPosition) start = i;
            if (area.mTop >= bottom) {
                end = i;
                break;
            }
        }
        mVisibleStart = start;
        // Keeps the range from having negative width if end was found before start.
        mVisibleEnd = Math.max(start, end);
    }
}
