/*
 * Lays out a media set's sub-sets as stacked areas of square cells beside a vertical time line,
 * with a title bar, an add-photo button and an Android menu panel over the activity outside normal
 * mode. The constructor builds the components. onLayout fixes the cell size once, places the title
 * bar, add button and line, then calls updateAreaList, which has TimeLineLayout.initAreaList stack
 * one Area per non-null sub-set. Tapping the poster button slides the menu up, and its clicks go
 * through onClick. setMediaSetPath must run before any add-photo or menu tap, because those taps
 * call toString on the path.
 */
package com.ixmelio.album.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.andorid.gallery3d.glrender.ResourceTexture;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.Config;
import com.ixmelio.album.ModifyEmailActivity;
import com.ixmelio.album.ModifyPasswordActivity;
import com.ixmelio.album.R;
import com.ixmelio.album.SelectionPage;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.data.MediaSet;
import com.ixmelio.album.data.Path;

public class TimeLineSlotView extends GLSlotView implements View.OnClickListener {
    private static final String TAG = "PhotoCardSlotView";
    /**
     * Side in pixels of one square cell. onLayout computes it only while it is zero or negative,
     * and addArea reads it for every area.
     */
    private int mTimeItemSize;
    private TimeLineView mTimeLineView;
    private GLButton mAddPhotoButton;
    private Path mMediaSetPath;

    // menu views
    private View mMenuView;
    private View mPosterMenuView;
    private RelativeLayout rlMenuPanel;

    // menu animations
    private TranslateAnimation showAnim;
    private TranslateAnimation hideAnim;
    private SecretTitleView mSecretTitleView;
    /**
     * onClick ignores the modify buttons while this is -1, and updateAddPhotoButton keeps the add
     * button hidden while it is 2.
     */
    private int mSecretFlag = 0;
    /**
     * Set by the first moveToPage call so that later calls are not forwarded.
     */
    private boolean mIsInit = false;
    /**
     * Compared with Config.MODE_NORMAL and Config.MODE_SECRET_NORMAL to choose the menu, the title
     * bar and its background.
     */
    private int mMode;

    public TimeLineSlotView(AbstractAppActivity activity, Spec spec, int mode) {
        super(activity);
        this.mLayout = new TimeLineLayout(spec);
        this.mMode = mode;
        // Runs in every mode, so mSecretTitleView is never null here, even when it is not added as
        // a component; onLayout and addArea read it in every mode.
        initSecretTitleView();

        // The menu panel exists only outside normal mode, so rlMenuPanel stays null in normal mode
        // and removeMenuView checks for that.
        if (mMode != Config.MODE_NORMAL) {
            initMenu();
            this.addComponent(mSecretTitleView);
            this.getSecretTitleView().getPosterButton()
                    .setListener(new onTouchListener() {
                        @Override
                        public void onSingleTapUp(MotionEvent e) {
                            Log.e("PosterButton", "onSingleTapUp");
                            // The poster button opens the main menu, not mPosterMenuView.
                            showMenuPane(mMenuView);
                        }
                    });
        }

        mTimeLineView = new TimeLineView(mActivity);
        this.addComponent(mTimeLineView);

        // Starts INVISIBLE, the value hideAddPhotoButton also uses; updateAddPhotoButton
        // later decides whether it shows.
        mAddPhotoButton = new GLButton(0, mActivity);
        mAddPhotoButton.setVisibility(GLView.INVISIBLE);
        mAddPhotoButton.setIconResource(R.drawable.icon_add_photo);
        addComponent(mAddPhotoButton);

        mAddPhotoButton.setListener(new onTouchListener() {
            @Override
            public void onSingleTapUp(MotionEvent e) {
                Log.i(TAG, "AddPhotoButton onSingleTapUp");
                // Sends the same "secret-path" bundle to SelectionPage as the btn_add case in
                // onClick.
                Bundle data = new Bundle();
                data.putString("secret-path",
                        mMediaSetPath.toString());
                mActivity.getStateManager().startState(SelectionPage.class,
                        data);
            }
        });
    }

    /**
     * Both menus are bottom-aligned inside one full-screen panel, which addContentView lays over
     * the activity content; the panel and both menus start GONE and only appear through
     * showMenuPane.
     */
    private void initMenu() {
        rlMenuPanel = new RelativeLayout(mActivity);
        rlMenuPanel.setBackgroundColor(mActivity.getResources().getColor(
                R.color.menu_hide));
        LayoutInflater inflator = LayoutInflater.from(mActivity);
        mMenuView = inflator.inflate(R.layout.secret_menu, null);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlMenuPanel.addView(mMenuView, p1);

        mPosterMenuView = inflator.inflate(R.layout.secret_poster_menu, null);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlMenuPanel.addView(mPosterMenuView, p2);

        mActivity.addContentView(rlMenuPanel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rlMenuPanel.setVisibility(View.GONE);
        mMenuView.setVisibility(View.GONE);
        mPosterMenuView.setVisibility(View.GONE);

        mMenuView.findViewById(R.id.cancel).setOnClickListener(this);
        mMenuView.findViewById(R.id.btn_modifypass).setOnClickListener(this);
        mMenuView.findViewById(R.id.btn_modifyemail).setOnClickListener(this);
        mMenuView.findViewById(R.id.btn_add).setOnClickListener(this);

        // Only cancel is wired on the poster menu.
        mPosterMenuView.findViewById(R.id.cancel).setOnClickListener(this);

        // A tap on the panel backdrop, outside either menu, dismisses it.
        rlMenuPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenuPane();
            }
        });
    }

    private void initSecretTitleView() {
        GLBarView.Spec spec = Config.SpecConfig.get(mActivity).mSecretTitleSpec;
        mSecretTitleView = new SecretTitleView(mActivity, spec, mMode);
        // The top padding is reduced by the poster button's height; onLayout uses the same
        // difference to find where the time line begins.
        mSecretTitleView.setPadding(spec.leftPadding, spec.topPadding
                - mSecretTitleView.getPosterButton().getHeight(),
                spec.rightPadding, 0);
        if (mMode == Config.MODE_SECRET_NORMAL)
            mSecretTitleView
                    .setBackgroundImageResouce(R.drawable.secret_title);
        else {
            ResourceTexture bgTextrue = new ResourceTexture(mActivity,
                    R.drawable.setting_top_bg);
            mSecretTitleView.setBackgroundImageTexture(bgTextrue);
        }
    }

    public void showAddPhotoButton() {
        if (mAddPhotoButton != null) {
            mAddPhotoButton.setVisibility(GLView.VISIBLE);
        }
    }

    public void hideAddPhotoButton() {
        if (mAddPhotoButton != null) {
            mAddPhotoButton.setVisibility(GLView.INVISIBLE);
        }
    }

    public TimeLineView getTimeLineView() {
        return mTimeLineView;
    }

    /**
     * Detaches the panel from the activity view it was added to; there is nothing to remove in
     * normal mode.
     */
    public void removeMenuView() {
        if (rlMenuPanel != null) {
            ((ViewGroup) rlMenuPanel.getParent()).removeView(rlMenuPanel);
        }
    }

    public void setSecretFlag(int secretFlag) {
        this.mSecretFlag = secretFlag;
    }

    /**
     * Both menus use R.id.cancel, so the first case dismisses whichever menu is open.
     */
    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
        case R.id.cancel:
            hideMenuPane();
            break;
        case R.id.btn_modifypass:
            // While the flag is -1, the modify buttons do nothing and the menu stays open.
            if (this.mSecretFlag != -1) {
                mIntent = new Intent(mActivity, ModifyPasswordActivity.class);
                mIntent.putExtra("modify-mode",
                        mMode);
                mIntent.putExtra("modify-flag",
                        mSecretFlag);
                mIntent.putExtra("media-path",
                        mMediaSetPath.toString());
                mActivity.startActivityByAnim(mIntent);
            }
            break;
        case R.id.btn_modifyemail:
            if (this.mSecretFlag != -1) {
                mIntent = new Intent(mActivity, ModifyEmailActivity.class);
                mIntent.putExtra("modify-mode",
                        mMode);
                mIntent.putExtra("modify-flag",
                        mSecretFlag);
                mIntent.putExtra("media-path",
                        mMediaSetPath.toString());
                mActivity.startActivityByAnim(mIntent);
            }
            break;
        case R.id.btn_add:
            // The menu is dismissed before SelectionPage starts; the animation runs on the Android
            // view while the state changes.
            hideMenuPane();
            Bundle data = new Bundle();
            data.putString("secret-path",
                    mMediaSetPath.toString());
            mActivity.getStateManager().startState(SelectionPage.class, data);
            break;
        }
    }

    @Override
    protected void onLayout(boolean changeSize, int l, int t, int r, int b) {
        super.onLayout(changeSize, l, t, r, b);
        int secretTitleBarHeight = 0;
        Spec slotSpec = (Spec) mLayout.getSlotSpec();
        // After the first layout, later width changes do not recompute the cell size.
        if (mTimeItemSize <= 0) {
            mTimeItemSize = (getWidth() - slotSpec.unitGap
                    * (slotSpec.unitColNum - 1))
                    / slotSpec.unitColNum;
        }

        GLBarView.Spec spec = Config.SpecConfig.get(mActivity).mSecretTitleSpec;
        // The title bar and add button are placed only outside normal mode; in normal mode
        // secretTitleBarHeight stays 0 and the line starts at the top.
        if (mSecretTitleView != null
                && mMode != Config.MODE_NORMAL) {
            mSecretTitleView.layout(0, 0, r, mSecretTitleView.getSpec().height);
            secretTitleBarHeight = spec.topPadding
                    - mSecretTitleView.getPosterButton().getHeight()
                    + mSecretTitleView.getCameraButton().getHeight();

            // Scales the add icon to one cell's width; for example, a 177-pixel cell and a
            // 118-pixel icon give 1.5.
            float scaleIcon = (float) mTimeItemSize
                    / (float) mAddPhotoButton.getIconWidth();
            mAddPhotoButton.setIconSize(scaleIcon);
            // The top margin puts the button directly below the title bar.
            mAddPhotoButton.setMargin(0, mSecretTitleView.getHeight(), 0, 0);
            mAddPhotoButton.layout(0, 0, 0, 0);
        }

        // Centres the line under the camera button; for example, leftPadding 20, button width 60
        // and line width 8 give left 20 + 26 = 46 and right 54.
        int timeLineLeft = spec.leftPadding
                + (int) (mSecretTitleView.getCameraButton().getWidth() - mTimeLineView.getLinePaint().getLineWidth()) / 2;
        int timeLineRight = timeLineLeft
                + (int) mTimeLineView.getLinePaint().getLineWidth();
        mTimeLineView.layout(timeLineLeft, secretTitleBarHeight, timeLineRight,
                b);
        // Areas are rebuilt on every layout so their tops and heights use the title height and
        // cell size just computed.
        updateAreaList();
    }

    /**
     * Shows the add button only when the flag is not 2 and the source has zero sub-sets; every
     * other case hides it.
     */
    public void updateAddPhotoButton() {
        if (mSecretFlag != 2) {
            int albumCount = getSlotRenderer().getSlidingWindow()
                    .getDataLoader().getSource().getSubMediaSetCount();
            if (albumCount == 0) {
                // mark all timeline bars as recycled
                for (int i = getComponentCount() - 1; i >= 0; i--) {
                    if (getComponent(i) instanceof TimeLineSlotRenderer.TimeLineBarView) {
                        ((GLBarView) getComponent(i)).isRecycle = true;
                    }
                }
                showAddPhotoButton();
                return;
            }
        }
        hideAddPhotoButton();
    }

    /**
     * Rebuilds all areas from the data loader's current source; onLayout calls it after sizing.
     */
    public void updateAreaList() {
        ((TimeLineLayout) mLayout).initAreaList(getSlotRenderer()
                .getSlidingWindow().getDataLoader().getSource());
    }

    /**
     * Only swaps the reference; the title view added as a component in the constructor stays in
     * place.
     */
    public void setPrivateTitleView(SecretTitleView titleView) {
        this.mSecretTitleView = titleView;
    }

    public SecretTitleView getSecretTitleView() {
        return mSecretTitleView;
    }

    /**
     * Each call builds a fresh animation that slides the view up from one own-height below, over
     * 200 ms. The panel is made visible first so the menu has a parent to show in.
     */
    private void showMenuPane(View animView) {
        showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showAnim.setDuration(200);
        showAnim.setFillAfter(true);
        rlMenuPanel.setVisibility(View.VISIBLE);
        animView.setVisibility(View.VISIBLE);
        animView.startAnimation(showAnim);
    }

    /**
     * The animation goes to mMenuView if it is showing, otherwise to mPosterMenuView.
     * onAnimationEnd makes the same check again, so the menu that slid out is the one set GONE.
     */
    private void hideMenuPane() {
        hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mMenuView.isShown()) {
                    mMenuView.setVisibility(View.GONE);
                } else {
                    mPosterMenuView.setVisibility(View.GONE);
                }
                // The backdrop stays until the slide ends and is then removed.
                rlMenuPanel.setVisibility(View.GONE);
            }
        });
        hideAnim.setDuration(200);
        hideAnim.setFillAfter(true);
        if (mMenuView.isShown()) {
            mMenuView.startAnimation(hideAnim);
        } else {
            mPosterMenuView.startAnimation(hideAnim);
        }
    }

    public void setMediaSetPath(Path mediaSetPath) {
        this.mMediaSetPath = mediaSetPath;
    }

    public class TimeLineLayout extends AbstractFlowLayout {
        public TimeLineLayout(Spec spec) {
            super(spec);
        }

        /**
         * Clears the list and chains areas so each top follows the previous one; a null sub-set is
         * skipped without breaking the chain. The scroll limit is refreshed after the last area.
         */
        public void initAreaList(final MediaSet mediaSet) {
            clearAreaList();
            Area lastArea = null;
            MediaSet subMediaSet;
            final int subMediaSetCount = mediaSet.getSubMediaSetCount();
            for (int i = 0; i < subMediaSetCount; i++) {
                subMediaSet = mediaSet.getSubMediaSet(i);
                if (subMediaSet != null) {
                    lastArea = addArea(subMediaSet, lastArea);
                }
            }
            updateScrollLimit();
        }

        /**
         * Rows are the ceiling of items over columns; for example, 10 items in 4 columns give 10/4
         * = 2, then 10 > 8 raises it to 3.
         */
        private Area addArea(final MediaSet mediaSet, final Area lastArea) {
            Spec spec = (Spec) mSpec;
            final int itemCount = mediaSet.getMediaItemCount();
            int itemRowNum;
            itemRowNum = itemCount / spec.unitColNum;
            if (itemCount > spec.unitColNum * itemRowNum) {
                itemRowNum++;
            }
            // When the timeline is collapsed, every area keeps one row whatever its item count.
            if (!((TimeLineSlotRenderer) getSlotRenderer()).isTimeLineExpand()) {
                itemRowNum = 1;
            }
            // For example, 3 rows of 177-pixel cells with a 4-pixel gap give 3*181 - 4 = 539. An
            // empty expanded area gives -4, which is clamped to 0.
            int areaHeight = itemRowNum
                    * (mTimeItemSize + spec.unitGap)
                    - spec.unitGap;
            areaHeight = Math.max(0, areaHeight);
            final Area area = new Area();
            area.mHeight = areaHeight;
            area.count = itemCount;
            area.maxRow = itemRowNum;
            area.maxColumn = spec.unitColNum;
            area.itemWidth = mTimeItemSize + spec.unitGap;
            area.itemHeight = mTimeItemSize + spec.unitGap;
            int titleBarHeight = 0;
            if (mSecretTitleView!=null) {
                titleBarHeight = mSecretTitleView.getHeight();
            }
            // The first area starts below the title bar; each later one starts below the previous
            // area's rows, as measured by getRowItemHeight.
            area.mTop = lastArea != null ? (lastArea.mTop + getRowItemHeight(lastArea))
                    : titleBarHeight;

            mAreaList.add(area);

            return area;
        }

        /**
         * Sums item counts over the inclusive range of area indices. When collapsed, each area
         * adds at most one row; for example, counts 10 and 3 in 4 columns give 4 + 3 = 7, and 13
         * when expanded. Negative indices or an empty list give 0.
         */
        public int getCountByIndex(int areaIndexFirst, int areaIndexSupplyed,
                boolean isExpand) {
            if (areaIndexFirst < 0 || areaIndexSupplyed < 0
                    || mAreaList.isEmpty()) {
                return 0;
            }
            int count = 0;
            Spec spec = (Spec) mSpec;
            for (int i = areaIndexFirst; i <= areaIndexSupplyed; i++) {
                if (isExpand) {
                    count += mAreaList.get(i).count;
                } else {
                    count += mAreaList.get(i).count < spec.unitColNum ? mAreaList
                            .get(i).count
                            : spec.unitColNum;
                }
            }
            return count;
        }

        /**
         * Maps a cell's position within an area to its rectangle. For example, position 6 in 4
         * columns gives row 1, col 2; with size 177 and gap 4 that is left 362, top mTop + 181. An
         * index past the list leaves rect unchanged.
         */
        public Rect getAreaRect(int index, int positionOfArea, Rect rect,
                int areaTimeItemSize) {
            Spec spec = (Spec) mSpec;
            final int row = positionOfArea / spec.unitColNum;
            final int col = positionOfArea - row * spec.unitColNum;
            if (index < mAreaList.size()) {
                Area area = mAreaList.get(index);
                final int top = area.mTop
                        + (spec.unitGap + areaTimeItemSize) * row;
                final int left = col * (spec.unitGap + areaTimeItemSize);
                rect.set(left, top, left + areaTimeItemSize, top
                        + areaTimeItemSize);
            }
            return rect;
        }
    }

    /**
     * unitColNum is the number of cells per row and unitGap the pixel gap between cells.
     */
    public static class Spec extends AbstractLayout.AbstractSpec {
        public int unitColNum;
        public int unitGap;
        public int barGap;
        public GLBarView.Spec barSpec = new GLBarView.Spec();
    }

    /**
     * Only the first call reaches GLSlotView, so later page moves are ignored.
     */
    @Override
    public void moveToPage(int currentPage) {
        if (!this.mIsInit) {
            this.mIsInit = true;
            super.moveToPage(currentPage);
        }
    }
}
