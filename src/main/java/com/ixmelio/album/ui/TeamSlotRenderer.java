/*
 * Draws each group slot as a grid of thumbnails on a GL canvas and manages the title bar view and
 * the entry animations of each group. renderContent lays items out row by row with a fixed cell
 * step, shows a loading texture until content is ready, and returns flag 2 while any animation or
 * fade still needs frames. setModel installs a sliding-window listener: preparing a slot creates
 * or reuses its bar and schedules staggered scale-in animations for visible slots, and freeing a
 * slot recycles its bar. setTimeLineExpand rebuilds the areas, resyncs scrolling and bar
 * positions, then starts scattering animations; bar creation is posted to the main looper.
 */
package com.ixmelio.album.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.andorid.gallery3d.glrender.FadeInTexture;
import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.RelativePosition;
import com.andorid.gallery3d.glrender.StringTexture;
import com.andorid.gallery3d.glrender.Texture;
import com.android.gallery3d.anim.AnimationTime;
import com.android.gallery3d.anim.FloatAnimation;
import com.ixmelio.album.AbstractAppActivity;

public class TeamSlotRenderer extends AbstractSlotRenderer {
    @SuppressWarnings("unused")
    private static final String TAG = "TimeLineSlotRenderer";
    @SuppressWarnings("unused")
    private AbstractAppActivity mActivity;
    /**
     * Gates the scale-in animations scheduled in onPrepareSlotEntry; defaults to on.
     */
    private boolean isShowItemAnim = true;
    /**
     * Bound to the main looper; newSlotBarView posts bar creation through it, so bars appear after
     * the listener call returns.
     */
    private Handler mHandler;
    /**
     * Supplies the bar spec, bar height and bar gap used by TeamBarView.
     */
    protected final TimeLineSlotView.Spec mSpec;
    /**
     * When false, each group renders and animates only its first row; groups start expanded.
     */
    private boolean isTimeLineExpand = true;
    /**
     * Scratch rectangle shared by renderContent and the bar runnable; each use overwrites it.
     */
    private final Rect mTempRect = new Rect();

    /**
     * The spec argument must be a TimeLineSlotView.Spec, or the cast below throws
     * ClassCastException.
     */
    public TeamSlotRenderer(AbstractAppActivity activity, GLSlotView slotView,
            AbstractLayout.AbstractSpec spec) {
        super(activity, slotView, true);
        mActivity = activity;
        mSpec = (TimeLineSlotView.Spec) spec;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public boolean isTimeLineExpand() {
        return isTimeLineExpand;
    }

    /**
     * No label texture is supplied for any entry.
     */
    @Override
    protected Texture getLabelTexture(AbstractSlidingWindow.AbstractEntry entry) {
        return null;
    }

    /**
     * Order matters: the areas are rebuilt first so the scroll limit and visible range computed
     * next reflect the new row counts, and the animations then start for that range before the
     * redraw is requested.
     */
    public void setTimeLineExpand(boolean isTimeLineExpand) {
        this.isTimeLineExpand = isTimeLineExpand;
        ((TimeLineSlotView) mSlotView).updateAreaList();
        updateSlotView();
        startScatteringAnim();
        mSlotView.invalidate();
    }

    private void updateSlotView() {
        // The center index is reset to the current visible start, so the view keeps its first
        // visible slot across the toggle before the visible range and bar positions are
        // recomputed.
        mSlotView.getScrollBar().setMax(mSlotView.getLayout().getScrollLimit());
        mSlotView.setCenterIndex(mSlotView.getVisibleStart());
        mSlotView.getLayout().updateVisibleSlotRange();
        updateVisibleEntryBarView();
    }

    /**
     * Returns 2 when another frame is needed and 0 otherwise; the whole grid sits inside one
     * save/restore so its translations do not leak to the caller.
     */
    @Override
    protected int renderContent(GLCanvas canvas, AbstractSlidingWindow.AbstractEntry slotEntry,
            int width, int height, int offsetX, int offsetY) {
        TeamSlidingWindow.TeamEntry entry = (TeamSlidingWindow.TeamEntry) slotEntry;
        int renderRequestFlags = 0;
        if (entry != null) {
            TeamSlotView.Spec spec = (TeamSlotView.Spec) mSlotView.mLayout.mSpec;
            canvas.save(GLCanvas.SAVE_FLAG_ALL);
            // Example: width 1080, four columns, gap 8 gives (1080 - 24) / 4 = 264, so cellStep is
            // 272.
            final int unitItemWidth = (width - (spec.unitColNum - 1) * spec.unitGap) / spec.unitColNum;
            int cellStep = unitItemWidth + spec.unitGap;
            int index = 0;
            long now = AnimationTime.get();
            // collapsed: only the first row of the group is drawn
            int end = isTimeLineExpand ? entry.totalCount : (entry.totalCount < 1 ? entry.totalCount : 1);
            // When collapsed, end is 1, so the outer loop runs once, but the inner loop still
            // draws up to unitColNum items, giving one full row; a totalCount of 0 draws nothing.
            while (index < end) {
                for (int j = 0; j < spec.unitColNum && index < entry.totalCount; j++, index++) {
                    TeamSlidingWindow.TeamItemEntry itemEntry = entry.itemEntrys[index];
                    // A null item is skipped before the translate below, so the next item is drawn
                    // in this cell.
                    if (itemEntry == null) {
                        continue;
                    }

                    // isWaitDisplayed belongs to the group, not the item: the first item that
                    // loads after a wait gets a FadeInTexture from the placeholder color, which is
                    // stored so later frames continue the same fade.
                    Texture content = checkTexture(itemEntry.content);
                    if (content == null) {
                        content = mWaitLoadingTexture;
                        entry.isWaitDisplayed = true;
                    } else if (entry.isWaitDisplayed) {
                        entry.isWaitDisplayed = false;
                        content = new FadeInTexture(PLACEHOLDER_COLOR,
                                itemEntry.bitmapTexture, 90);
                        itemEntry.content = content;
                    }
                    canvas.save(GLCanvas.SAVE_FLAG_ALL);
                    // Scales about the cell center by translating half a step, scaling and
                    // translating back; alpha follows the same value, and the animation is dropped
                    // once it ends.
                    FloatAnimation anim = itemEntry.scaleAnim;
                    if (anim != null) {
                        if (anim.calculate(now)) {
                            renderRequestFlags |= 2;
                        }
                        canvas.translate(cellStep / 2, cellStep / 2);
                        canvas.scale(anim.get(), anim.get(), 1f);
                        canvas.translate(-cellStep / 2, -cellStep / 2);
                        canvas.setAlpha(anim.get());
                        if (!anim.isActive()) {
                            itemEntry.scaleAnim = null;
                            renderRequestFlags |= 0;
                        }
                    }
                    GLSlotView.SlotAnimation slotAnimation = entry.slotAnim;
                    // Only items below the first row take part in the group animation;
                    // indexPastFirstRow is the item's index counted from the start of the second row.
                    if (slotAnimation != null && index >= spec.unitColNum) {
                        int indexPastFirstRow = index - spec.unitColNum;
                        // Fills mTempRect with this item's target rectangle inside the group's
                        // area.
                        Rect rect = ((TimeLineSlotView.TimeLineLayout) mSlotView.getLayout())
                                .getAreaRect(entry.barView.getSlotIndex(), index, mTempRect, unitItemWidth);
                        if (slotAnimation.calculate(now)) {
                            renderRequestFlags |= 2;
                        }
                        entry.slotAnim.apply(canvas, indexPastFirstRow, rect);
                        if (!slotAnimation.isActive()) {
                            entry.slotAnim = null;
                            renderRequestFlags |= 0;
                        }
                    }
                    drawContent(canvas, content, unitItemWidth, unitItemWidth, itemEntry.rotation);
                    canvas.restore();
                    // Moves one cell right; after a row the canvas returns to column zero and
                    // moves down a row, e.g. four columns at step 272 translate by -1088 and 272.
                    canvas.translate(cellStep, 0);
                    // A fade still in progress keeps requesting frames.
                    if (content instanceof FadeInTexture
                            && ((FadeInTexture) content).isAnimating()) {
                        renderRequestFlags |= 2;
                    }
                }
                canvas.translate(-cellStep * spec.unitColNum, cellStep);
            }
            canvas.restore();
        }

        return renderRequestFlags;
    }

    public void setShowItemAnim(boolean isShowItemAnim) {
        this.isShowItemAnim = isShowItemAnim;
    }

    @Override
    public void setModel(AbstractSlidingWindow model) {
        super.setModel(model);
        mSlidingWindow.setPrepareSlotEntryListener(new AbstractSlidingWindow.PrepareSlotEntryListener() {
            @Override
            public void onPrepareSlotEntry(AbstractSlidingWindow.AbstractEntry entry, int slotIndex) {
                Log.i(TAG, "onPrepareSlotEntry : " + slotIndex);
                TeamSlidingWindow.TeamEntry mEntry = (TeamSlidingWindow.TeamEntry) entry;
                // Creation is posted, so on the first call barView can still be null and the text
                // update below is skipped; the posted runnable sets the text itself.
                if (mEntry.barView == null || (mEntry.barView != null && mEntry.barView.isRecycle)) {
                    newSlotBarView(slotIndex, mEntry);
                }
                if (mEntry.barView != null) {
                    mEntry.barView.setSlotIndex(slotIndex);
                    // A title "Trip" with 12 items gives "Trip(12)"; a null or empty title gives
                    // an empty bar text.
                    String barText = mEntry.title == null || mEntry.title.isEmpty() ?
                            "" : mEntry.title + "(" + mEntry.totalCount + ")";
                    mEntry.barView.setBarText(barText);
                }
                // staggered scale-in animation for the items of this slot
                if (isShowItemAnim && mEntry.itemEntrys != null &&
                        (slotIndex >= mSlotView.getVisibleStart() && slotIndex<=mSlotView.getVisibleEnd())) {
                    // Delay is 50 per item in earlier visible slots plus 50 per item position.
                    // Example: slots 3 and 4 visible before slot 5 with 6 and 2 items give
                    // baseDelay 400, so item 0 starts at +400 and item 1 at +450, each scaling 0
                    // to 1 over 200.
                    DecelerateInterpolator dInterpolator = new DecelerateInterpolator();
                    int earlierItemCount = ((TeamSlotView.TeamLayout) mSlotView.getLayout()).getCountByIndex(
                            mSlotView.getVisibleStart(), slotIndex - 1, isTimeLineExpand);
                    int baseDelay = earlierItemCount * 50;
                    int rowIndex = 0;
                    int itemIndex = 0;
                    // Collapsed groups animate only the first-row items.
                    int maxCount = isTimeLineExpand ?
                            mEntry.itemEntrys.length : ((TeamSlotView.Spec) mSlotView.getLayout()
                                    .getSlotSpec()).unitColNum;
                    while (itemIndex < maxCount && itemIndex < mEntry.totalCount) {
                        int delayTime = baseDelay;
                        TeamSlidingWindow.TeamItemEntry itemEntry = mEntry.itemEntrys[itemIndex];
                        if (itemEntry != null) {
                            // A running animation is stopped and replaced, so preparing the slot
                            // again restarts the stagger.
                            if (itemEntry.scaleAnim != null) {
                                itemEntry.scaleAnim.forceStop();
                                itemEntry.scaleAnim = null;
                            }
                            delayTime = delayTime + rowIndex * 50;
                            itemEntry.scaleAnim = new FloatAnimation(0f, 1f, 200);
                            itemEntry.scaleAnim.setInterpolator(dInterpolator);
                            itemEntry.scaleAnim.setStartTime(AnimationTime.get() + delayTime);
                        }
                        itemIndex += 1;
                        rowIndex++;
                    }
                }
                return;
            }

            @Override
            public void onfreeSlotContent(AbstractSlidingWindow.AbstractEntry entry) {
                Log.i(TAG, "onfreeSlotContent entry");
                // A null entry is ignored.
                if (entry != null) {
                    TeamSlidingWindow.TeamEntry mEntry = (TeamSlidingWindow.TeamEntry) entry;
                    GLBarView barView = mEntry.barView;
                    if (barView != null) {
                        // The bar leaves the slot view; onPrepareSlotEntry makes a new one the
                        // next time this slot is prepared.
                        barView.isRecycle = true;
                        mSlotView.removeComponent(barView);
                    }
                }
            }
        });
    }

    /**
     * Bar view showing a group title; its bounds are set at construction to the window's slot
     * width by the item bar height.
     */
    public class TeamBarView extends GLBarView {
        private int mSlotIndex;
        private StringTexture mText;
        @SuppressWarnings("unused")
        private int barleftPadding;
        private int mTextX;

        public TeamBarView(Context context) {
            super(context);
            setSpec(TeamSlotRenderer.this.mSpec.barSpec);
            getSpec().height = TeamSlotRenderer.this.mSpec.itemBarHeight;
            int w = mSlidingWindow.mSlotWidth;
            int h = getSpec().height;
            mBounds.set(0, 0, w, h);
            barleftPadding = getSpec().leftPadding;
            // Example: barGap 12, border 2, left padding 16 put the text at x 30.
            mTextX = TeamSlotRenderer.this.mSpec.barGap + getSpec().borderSize + barleftPadding;
        }

        @Override
        public void layout(int left, int top, int right, int bottom) {
            super.layout(left, top, right, bottom);
            int i = 0;
            while (i < getComponentCount()) {
                GLView glView = getComponent(i);
                glView.layout(0, 0, 0, 0);
                i += 1;
            }
        }

        public void setSlotIndex(int slotIndex) {
            this.mSlotIndex = slotIndex;
        }

        public int getSlotIndex() {
            return mSlotIndex;
        }

        /**
         * The previous texture is recycled before a new one is built, so repeated calls do not
         * keep old textures.
         */
        public void setBarText(String title) {
            if (mText != null) {
                mText.recycle();
                mText = null;
            }
            mText = StringTexture.newInstance(title, getSpec().fontSize, getSpec().fontColor,
                    TeamSlotRenderer.this.mSpec.barSpec.textlengthLimit, false);
        }

        /**
         * Moves the bar to a new corner while keeping its width and height.
         */
        public void setLeftAndTop(int left, int top) {
            mBounds.set(left, top, mBounds.width() + left, mBounds.height() + top);
        }

        @Override
        protected void render(GLCanvas canvas) {
            super.render(canvas);
            if (mText != null) {
                // Centers the text vertically: a bar 48 high and text 20 high draw at y 14.
                mText.draw(canvas, mTextX, (getHeight() - mText.getHeight()) / 2);
            }
        }
    }

    /**
     * Fades items from opaque to transparent as progress goes from 0 to 1; the item index and
     * target rectangle are ignored.
     */
    public class AlphaAnimation extends GLSlotView.SlotAnimation {
        public AlphaAnimation() {
            super();
        }

        @Override
        public void apply(GLCanvas canvas, int itemIndex, Rect target) {
            canvas.setAlpha(1 - mProgress);
        }
    }

    /**
     * Runs on the main looper; the check at the top stops a second posted runnable for the same
     * entry from creating another bar.
     */
    private void newSlotBarView(final int slotIndex, final TeamSlidingWindow.TeamEntry entry) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (entry.barView != null && !entry.barView.isRecycle) return;
                entry.barView = new TeamBarView(mActivity);
                entry.barView.setSlotIndex(slotIndex);
                String barText = entry.title == null || entry.title.isEmpty() ?
                        "" : entry.title + "(" + entry.totalCount + ")";
                entry.barView.setBarText(barText);
                // Starts from the full slot rectangle, then keeps only its corner and applies the
                // bar's own width and height.
                mSlotView.getLayout().getFullSlotRect(slotIndex, mTempRect);
                // When itemBarPlace is 0, the bar sits below the slot content, so it is shifted
                // down by the area height, as in initbarViewLayout.
                if (mSlotView.getLayout().getSlotSpec().itemBarPlace == 0) {
                    AbstractFlowLayout.Area area = ((TeamSlotView.TeamLayout) mSlotView.mLayout).getArea(slotIndex);
                    if (area != null) {
                        mTempRect.top += area.mHeight;
                    }
                }
                mTempRect.right = mTempRect.left + entry.barView.getWidth();
                mTempRect.bottom = mTempRect.top + entry.barView.getHeight();
                entry.barView.layout(mTempRect.left, mTempRect.top, mTempRect.right, mTempRect.bottom);
                mSlotView.addComponent(entry.barView);
            }
        });
    }

    /**
     * Repositions the bar of each loaded entry in the window's content range, from start up to but
     * not including end.
     */
    private void updateVisibleEntryBarView() {
        int i = mSlidingWindow.getContentStart();
        int n = mSlidingWindow.getContentEnd();
        int j = i;
        while (true) {
            if (j < n) {
                TimeLineSlidingWindow.TimeLineEntry timeLineEntry =
                        (TimeLineSlidingWindow.TimeLineEntry) mSlidingWindow.get(j);
                if (timeLineEntry != null) {
                    initbarViewLayout(j, timeLineEntry);
                }
                j++;
            } else {
                return;
            }
        }
    }

    /**
     * Scatters items of expanded groups with more than one row from a point at the middle of the
     * first column at the top of the second row; example: area top 500, item width 264, gap 8 give
     * x 132, y 772.
     */
    private void startScatteringAnim() {
        TimeLineSlotView.Spec spec = (TimeLineSlotView.Spec) mSlotView.mLayout.mSpec;
        int unitItemWidth = (mSlotView.getWidth() - (spec.unitColNum - 1) * spec.unitGap) / spec.unitColNum;
        int i = mSlotView.getVisibleStart();
        int n = mSlotView.getVisibleEnd();
        int j = i;
        while (true) {
            if (j < n) {
                TimeLineSlidingWindow.TimeLineEntry timeLineEntry =
                        (TimeLineSlidingWindow.TimeLineEntry) mSlidingWindow.get(j);
                if (timeLineEntry == null) {
                    j++;
                    continue;
                }
                AbstractFlowLayout.Area area =
                        ((TimeLineSlotView.TimeLineLayout) mSlotView.getLayout()).mAreaList.get(j);
                if (isTimeLineExpand && area.count > spec.unitColNum) {
                    RelativePosition mOpenCenter = new RelativePosition();
                    int x = unitItemWidth / 2;
                    int y = (area.mTop + unitItemWidth + spec.unitGap);
                    mOpenCenter.setAbsolutePosition(x, y);
                    timeLineEntry.slotAnim = new GLSlotView.ScatteringAnimation(mOpenCenter);
                    timeLineEntry.slotAnim.start();
                }
                j++;
                continue;
            } else {
                return;
            }
        }
    }

    /**
     * Collapse counterpart: groups with more than one row fade their lower rows with
     * AlphaAnimation.
     */
    private void startAlphaAnim() {
        TimeLineSlotView.Spec spec = (TimeLineSlotView.Spec) mSlotView.mLayout.mSpec;
        int i = mSlotView.getVisibleStart();
        int n = mSlotView.getVisibleEnd();
        for (int j = i; j < n; j++) {
            TimeLineSlidingWindow.TimeLineEntry timeLineEntry =
                    (TimeLineSlidingWindow.TimeLineEntry) mSlidingWindow.get(j);
            if (timeLineEntry == null) {
                continue;
            }
            AbstractFlowLayout.Area area =
                    ((TimeLineSlotView.TimeLineLayout) mSlotView.getLayout()).mAreaList.get(j);
            if (isTimeLineExpand == false && area.count > spec.unitColNum) {
                timeLineEntry.slotAnim = new AlphaAnimation();
                timeLineEntry.slotAnim.start();
            }
        }
    }

    /**
     * Same placement as the posted bar runnable, using its own Rect; does nothing when the entry
     * has no bar.
     */
    private void initbarViewLayout(int slotIndex, TimeLineSlidingWindow.TimeLineEntry entry) {
        if (entry.barView != null) {
            Rect tempRect = new Rect();
            mSlotView.getLayout().getFullSlotRect(slotIndex, tempRect);
            if (mSlotView.getLayout().getSlotSpec().itemBarPlace == 0) {
                AbstractFlowLayout.Area area = ((TeamSlotView.TeamLayout) mSlotView.mLayout).getArea(slotIndex);
                if (area != null) {
                    tempRect.top += area.mHeight;
                }
            }
            tempRect.right = tempRect.left + entry.barView.getWidth();
            tempRect.bottom = tempRect.top + entry.barView.getHeight();
            entry.barView.layout(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
        }
    }
}
