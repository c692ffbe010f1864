/*
 * Builds the card list from the data loader's source set, one Area per filter area or per item,
 * each as tall as its photo at the view width and stacked top to bottom, and recomputes the scroll
 * limit once the list is in place. Rotated media swap width and height, both for card sizing and
 * for the centred full-image rectangle. The "more" menu lives in a panel added over the activity
 * content. initMenu must run before showMenuPane, which uses the panel and menu view directly,
 * while hideMenuPane and removeMenuView do nothing when there is no panel. A click on a menu
 * button closes the panel and hands the button id to the slot renderer as an action.
 */
package com.ixmelio.album.ui;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.GLRootPane;
import com.ixmelio.album.R;
import com.ixmelio.album.data.FilterTeamSet;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.data.MediaSet;
import com.ixmelio.album.data.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-width cards, one photo per area, each as tall as its photo at full width (cut down to
 * leave room for the bar when taller than the view), with a "more" menu and a pull-down back
 * gesture.
 */
public class PhotoCardSlotView extends GLSlotView implements View.OnClickListener {
    private static final String TAG = "PhotoCardSlotView";

    public static class Spec extends AbstractLayout.AbstractSpec {
        public GLBarView.Spec barSpec = new GLBarView.Spec();
        public int teamButtonPadding;
    }

    /**
     * Full-screen dimmed holder of the menu, added to the activity content; null until initMenu
     * runs.
     */
    private RelativeLayout mMenuPanel;
    private View mMenuView;

    public PhotoCardSlotView(AbstractAppActivity activity, Spec spec, GLRootPane rootPane) {
        super(activity);
        mLayout = new PhotoCardLayout(spec);
    }

    public class PhotoCardLayout extends AbstractFlowLayout {

        public PhotoCardLayout(Spec spec) {
            super(spec);
        }

        /**
         * Filter areas carry their own size and rotate flag. Any other set is read as one range of
         * all its items, so the areas follow the items in order, one per item.
         */
        public void initAreaList(MediaSet set) {
            ArrayList<Area> areas = new ArrayList<Area>();
            if (set instanceof FilterTeamSet) {
                for (FilterTeamSet.FilterArea f : ((FilterTeamSet) set).getAreaList()) {
                    areas.add(newArea(f.mIsRotate ? f.mHeight : f.mWidth,
                            f.mIsRotate ? f.mWidth : f.mHeight, areas));
                }
            } else {
                for (MediaItem item : set.getMediaItem(0, set.getMediaItemCount())) {
                    boolean rotate = MediaItem.isRotate(item);
                    areas.add(newArea(rotate ? item.getHeight() : item.getWidth(),
                            rotate ? item.getWidth() : item.getHeight(), areas));
                }
            }
            // The scroll limit is recomputed only after the new list is in place, so it follows
            // the new heights.
            mAreaList = areas;
            updateScrollLimit();
        }

        private Area newArea(int picWidth, int picHeight, List<Area> areas) {
            Area area = new Area();
            // Height keeps the photo's aspect at the view width: a 4000x3000 photo in a 1080-wide
            // view gives round(3000 * 1080 / 4000) = 810. A zero width would divide by zero, so it
            // gets a fixed height of 10 instead.
            int height = picWidth == 0 ? 10 : Math.round((float) picHeight * mWidth / picWidth);
            // A card as tall as the view or taller is cut down by the bar height and flagged. For
            // example, a 1000x3000 photo at width 1080 gives 3240, which in a 1920-tall view
            // becomes 1920 minus itemBarHeight.
            if (height >= mHeight) {
                height = mHeight - mSpec.itemBarHeight;
                area.isItemHeightChanged = true;
            }
            // Clamped at 0 for when the view is shorter than the bar.
            area.mHeight = Math.max(0, height);
            area.count = 1;
            area.maxRow = 1;
            area.maxColumn = 1;
            area.itemWidth = mWidth;
            area.itemHeight = area.mHeight;
            Area last = areas.isEmpty() ? null : areas.get(areas.size() - 1);
            // Each card starts where the previous one ends, its top plus getRowItemHeight of that
            // card; the first starts at 0.
            area.mTop = last == null ? 0 : last.mTop + getRowItemHeight(last);
            return area;
        }
    }

    public void initAreaList() {
        ((PhotoCardLayout) mLayout).initAreaList(
                getSlotRenderer().getSlidingWindow().getDataLoader().getSource());
    }

    /** force: lay out again even when the count stays, as area heights may have changed. */
    public boolean setSlotCount(int slotCount, boolean force) {
        // The one-argument overload reports whether the count changed. When the count stays the
        // same but the caller forces a refresh, the relayout is done here instead.
        boolean changed = setSlotCount(slotCount);
        if (force && !changed) {
            ((PhotoCardLayout) mLayout).updateScrollLimit();
            // Re-applies the current offset so the view picks up the new scroll limit where it
            // stands.
            setScrollPosition(getScrollY());
            invalidate();
        }
        return changed || force;
    }

    /** True when the last gesture pulled the first card down by a sixth of the view. */
    public boolean isBackPressed() {
        // mOverScrollY holds the pull past the top. In a 1200-tall view the pull must pass 200 to
        // count as back.
        return mOverScrollY > getHeight() / 6;
    }

    /** Where the entry's photo sits when shown whole and centred on the root. */
    public Rect getFullImageCenterRect(AlbumSlidingWindow.AlbumEntry entry) {
        MediaItem item = (MediaItem) entry.item;
        int rootWidth = getGLRoot().getRootWidth();
        int rootHeight = getGLRoot().getRootHeight();
        boolean rotate = MediaItem.isRotate(item);
        int w = rotate ? item.getHeight() : item.getWidth();
        int h = rotate ? item.getWidth() : item.getHeight();
        // Null when either the photo's or the root's size is unknown, which also keeps the scale
        // below from dividing by zero.
        if (w <= 0 || h <= 0 || rootWidth <= 0 || rootHeight <= 0) return null;
        // The smaller ratio fits the photo whole. For a 4000x3000 photo on a 1080x1920 root, scale
        // = min(0.27, 0.64) = 0.27, giving 1080x810 at left 0 and top (1920 - 810) / 2 = 555.
        float scale = Math.min((float) rootWidth / w, (float) rootHeight / h);
        int width = Math.round(w * scale);
        int height = Math.round(h * scale);
        int left = (rootWidth - width) / 2;
        int top = (rootHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /** The tapped card's photo, to move to the centre before the photo page opens. */
    public PhotoFallbackEffect buildFallbackEffect(GLRootPane rootPane, GLCanvas canvas,
            int slotIndex) {
        // Outgoing makes the effect also fade a black backdrop in behind the moving photo.
        return newFallbackEffect(PhotoFallbackEffect.Transition.Outgoing, rootPane, slotIndex);
    }

    /** The "more" menu: a dimmed panel over the activity with the card menu at the bottom. */
    public void initMenu() {
        mMenuPanel = new RelativeLayout(mActivity);
        mMenuPanel.setBackgroundColor(mActivity.getResources().getColor(R.color.menu_hide));
        // Inflated with no parent; its placement comes from p when it is added to the panel.
        mMenuView = LayoutInflater.from(mActivity).inflate(R.layout.card_more_menu, null);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mMenuPanel.addView(mMenuView, p);
        mActivity.addContentView(mMenuPanel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Hidden until showMenuPane; the panel stays in the content view from here on.
        mMenuPanel.setVisibility(View.GONE);
        setClickListeners(mMenuView);
        // A tap on the panel around the menu reaches onClick as mMenuPanel and only closes the
        // menu.
        mMenuPanel.setOnClickListener(this);
    }

    private void setClickListeners(View view) {
        // Walks the whole menu tree. Views with no id, and the card_menu_ll container, get no
        // listener, so only buttons with an id report an action.
        if (view.getId() != View.NO_ID && view.getId() != R.id.card_menu_ll) {
            view.setOnClickListener(this);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) setClickListeners(group.getChildAt(i));
        }
    }

    /** Menu buttons carry action ids; the item was selected when the menu opened. */
    @Override
    public void onClick(View v) {
        // The menu closes on every click, before the action runs.
        hideMenuPane();
        // The panel and the cancel button only close the menu. Every other id is passed on as an
        // action id.
        if (v != mMenuPanel && v.getId() != R.id.cancel) {
            ((PhotoCardSlotRenderer) getSlotRenderer()).onBarItemClicked(v.getId());
        }
    }

    public View getMenuView() {
        return mMenuView;
    }

    /** Shows only the operations the photo supports (rotation). */
    public void updateMenuOperations(View menu, MediaItem item) {
        // Items that are not a Photo count as supporting nothing, so both rotate buttons hide.
        int ops = item instanceof Photo ? ((Photo) item).getSupportedOperations() : 0;
        setVisible(menu, R.id.action_rotate_cw, (ops & 2) != 0);
        setVisible(menu, R.id.action_rotate_ccw, (ops & 2) != 0);
    }

    private static void setVisible(View menu, int id, boolean visible) {
        View v = menu.findViewById(id);
        // An id missing from this menu layout is skipped.
        if (v != null) v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showMenuPane(int slotIndex) {
        // Slides the menu up from one of its own heights below its resting place, over 200 ms.
        // slotIndex is not used here.
        TranslateAnimation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        show.setDuration(200);
        mMenuPanel.setVisibility(View.VISIBLE);
        mMenuView.startAnimation(show);
    }

    public void hideMenuPane() {
        if (mMenuPanel != null) mMenuPanel.setVisibility(View.GONE);
    }

    public void removeMenuView() {
        // The parent check lets this run twice, or before initMenu, without effect.
        if (mMenuPanel != null && mMenuPanel.getParent() != null) {
            ((ViewGroup) mMenuPanel.getParent()).removeView(mMenuPanel);
        }
    }
}
