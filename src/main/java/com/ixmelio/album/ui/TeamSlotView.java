/*
 * Lays out media groups as stacked vertical areas for a grid slot view. onLayout computes a square
 * item size once from the view width, then rebuilds the area list from the renderer's data source.
 * Each sub media set becomes one area whose row count is the ceiling of its item count over the
 * column count, placed below the previous area. getCountByIndex sums item counts over a slot
 * range, capping each group at one row when collapsed, and moveToPage forwards only its first
 * call.
 */
package com.ixmelio.album.ui;

import android.view.View;

import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.data.MediaSet;
import com.ixmelio.album.data.Path;

public class TeamSlotView extends GLSlotView implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = "PhotoCardSlotView";
    /**
     * Side length of one square item, computed once in onLayout while still 0; later size changes
     * keep the first value.
     */
    private int mTimeItemSize;
    @SuppressWarnings("unused")
    private Path mMediaSetPath;
    /**
     * Set by the first moveToPage so later calls are ignored.
     */
    private boolean mIsInit = false;

    public TeamSlotView(AbstractAppActivity activity, Spec spec) {
        super(activity);
        mLayout = new TeamLayout(spec);
    }

    public static class Spec extends AbstractLayout.AbstractSpec {
        public int unitColNum;// 每一项的列数
        @SuppressWarnings("unused")
        public int unitGap; // 每一项之间的间隙
        @SuppressWarnings("unused")
        public int barGap; // DateBar与第一照片之间的间隙
        public GLBarView.Spec barSpec = new GLBarView.Spec();
    }

    public class TeamLayout extends AbstractFlowLayout {

        public TeamLayout(Spec spec) {
            super(spec);
        }

        /**
         * Clearing first keeps repeated calls from appending; null sub sets are skipped and the
         * previous area stays the anchor for the next one.
         */
        public void initAreaList(MediaSet mediaSet) {
            clearAreaList();
            Area area = null;
            for (int index = 0, count = mediaSet.getSubMediaSetCount(); index < count; index++) {
                MediaSet subMediaSet = mediaSet.getSubMediaSet(index);
                if (subMediaSet == null) {
                    continue;
                }
                area = addArea(subMediaSet, area);
            }
            updateScrollLimit();
        }

        private Area addArea(MediaSet mediaSet, Area lastArea) {
            Spec spec = (Spec) mSpec;
            int itemSize = mediaSet.getMediaItemCount();
            // Ceiling division: 10 items in 4 columns give maxRow 2, and the remainder raises it
            // to 3.
            int maxRow = itemSize / spec.unitColNum;
            if (itemSize > spec.unitColNum * maxRow) {
                maxRow++;
            }
            // Gaps sit only between rows: 3 rows of 264 with gap 8 give 808; an empty set gives
            // -8, clamped to 0.
            int areaHeight = ((mTimeItemSize + spec.unitGap) * maxRow)
                    - spec.unitGap;
            areaHeight = Math.max(0, areaHeight);
            Area area = new Area();
            area.mHeight = areaHeight;
            area.count = itemSize;
            area.maxRow = maxRow;
            area.maxColumn = spec.unitColNum;
            area.itemWidth = mTimeItemSize + spec.unitGap;
            area.itemHeight = mTimeItemSize + spec.unitGap;
            int privateTitleViewHeight = 0;
            if (lastArea != null) {
                // The first area starts at 0; each later one starts below the previous by
                // getRowItemHeight of that area.
                area.mTop = lastArea.mTop + getRowItemHeight(lastArea);
            } else {
                area.mTop = privateTitleViewHeight;
            }

            mAreaList.add(area);
            return area;
        }

        // （非展开时,每组最多只计一行的个数）
        public int getCountByIndex(int start, int slotIndex,
                boolean isTimeLineExpand) {
            // The range is inclusive and a negative bound returns 0. Example, four columns,
            // collapsed: groups of 6 and 2 count 4 + 2 = 6.
            if (start < 0 || slotIndex < 0 || mAreaList.isEmpty()) {
                return 0;
            }
            int count = 0;
            Spec spec = (Spec) mSpec;
            for (int i = start; i <= slotIndex; i++) {
                if (isTimeLineExpand) {
                    count += mAreaList.get(i).count;
                } else {
                    count += (mAreaList.get(i).count < spec.unitColNum) ? mAreaList
                            .get(i).count : spec.unitColNum;
                }
            }
            return count;
        }

        /**
         * Returns null for an index past the end of the list.
         */
        public Area getArea(int slotIndex) {
            return mAreaList != null && slotIndex < mAreaList.size() ? mAreaList
                    .get(slotIndex) : null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    protected void onLayout(boolean changeSize, int left, int top, int right,
            int bottom) {
        super.onLayout(changeSize, left, top, right, bottom);
        Spec slotSpec = (Spec) mLayout.getSlotSpec();
        // Example: width 1080, four columns, gap 8 give (1080 - 24) / 4 = 264.
        if (mTimeItemSize <= 0) {
            mTimeItemSize = (getWidth() - (slotSpec.unitGap * (slotSpec.unitColNum - 1)))
                    / slotSpec.unitColNum;
        }
        updateAreaList();
    }

    /**
     * Needs a slot renderer whose sliding window has a data loader; its source is the media set
     * split into areas.
     */
    public void updateAreaList() {
        ((TeamLayout) mLayout).initAreaList(getSlotRenderer()
                .getSlidingWindow().getDataLoader().getSource());
    }

    public void setMediaSetPath(Path mediaSetPath) {
        mMediaSetPath = mediaSetPath;
    }

    @Override
    public void moveToPage(int page) {
        // Only the first call is forwarded; later page moves are ignored.
        if (!mIsInit) {
            mIsInit = true;
            super.moveToPage(page);
        }
    }
}
