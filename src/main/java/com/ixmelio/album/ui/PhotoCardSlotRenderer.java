/*
 * Renders photo cards in a GL slot view: each slot draws its image, a small team badge in the
 * lower-left corner for team items, and a separate bar view of action buttons placed under or over
 * the card. The listener installed in setModel creates bar views and team buttons lazily, posting
 * the work to the main-thread Handler, and detaches bars when the sliding window frees a slot. A
 * bar tap selects only the tapped item, stores the action in mActionId, and either runs it through
 * the TaskExecutor or first shows a confirmation dialog. When the executor completes,
 * progressListener shows a toast chosen by that same mActionId and then resets it to -1. mMode
 * chooses between two button sets: like, move-to-secret and team build/expand in lock mode, or
 * restore and delete otherwise.
 */
package com.ixmelio.album.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;

import com.andorid.gallery3d.glrender.BitmapTexture;
import com.andorid.gallery3d.glrender.ColorTexture;
import com.andorid.gallery3d.glrender.FadeInTexture;
import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.NinePatchTexture;
import com.andorid.gallery3d.glrender.ResourceTexture;
import com.andorid.gallery3d.glrender.Texture;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.AlbumApp;
import com.ixmelio.album.R;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.data.FilterTeamSet;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.data.Path;
import com.ixmelio.album.util.ToastUtil;

import java.util.ArrayList;

public class PhotoCardSlotRenderer extends AbstractSlotRenderer {
    private static final String TAG = "PhotoCardSlotRenderer";

    /**
     * Opaque light grey in ARGB. It fills the 1x1 waiting texture and is also the start colour of
     * the fade-in, so a loaded image fades in from the same colour the placeholder showed.
     */
    protected int PLACEHOLDER_COLOR = 0xFFDDDDDD;
    protected int PLACEHOLDER_COLOR_FADEIN = PLACEHOLDER_COLOR;
    /**
     * Path of the team item whose expand state was last toggled in onButtonClick case 2.
     * updateVisibleStartOnExpandChange reads it to recentre the view, then clears it.
     */
    private Path mExpandPath;
    protected final AbstractLayout.AbstractSpec mSpec;

    /**
     * Starts as MODE_LOCK, and the constructor checks it before setShowMode can be called, so
     * initMenu always runs on construction. Bar views built after a setShowMode call use the new
     * mode; bars built earlier keep their buttons.
     */
    private int mMode = MODE_LOCK;
    private final TaskExecutor mMenuExecutor;
    private final Handler mHandler;

    /**
     * Menu action id of the operation in progress; -1 means none. The dialog's confirm button runs
     * it, and showToast reads it to choose a message and then resets it.
     */
    private int mActionId = -1;
    /**
     * Slot index of the bar last tapped. On a successful like, showToast uses it to refresh that
     * slot's like icon.
     */
    private int mOnClickItemPosition = -1;
    private AbstractAppActivity mActivity;

    private ResourceTexture coverTexture;
    private ResourceTexture partTexture;

    /**
     * Taken from the slot spec's teamButtonPadding. It is the team button's left and bottom
     * margin, and the cover badge's horizontal padding, with a third of it used vertically (for
     * example, 12 gives 12 horizontal and 4 vertical).
     */
    private int mCoverPadding;

    public PhotoCardSlotRenderer(AbstractAppActivity activity,
            GLSlotView slotView, AbstractLayout.AbstractSpec spec,TaskExecutor menuExecutor) {
        super(activity, slotView, false);
        // A 1x1 solid-colour texture is enough as the placeholder, because drawContent stretches
        // it to the slot size.
        this.mWaitLoadingTexture = new ColorTexture(PLACEHOLDER_COLOR);
        this.mWaitLoadingTexture.setSize(1, 1);
        mActivity = activity;

        coverTexture = new NinePatchTexture(
                mActivity.getApplicationContext(), R.drawable.icon_team_cover);
        partTexture = new ResourceTexture(mActivity.getApplicationContext(),
                R.drawable.icon_team_part);

        // mSlotView is set by the super constructor, and its layout spec must be a
        // PhotoCardSlotView.Spec or this cast fails.
        mCoverPadding = ((PhotoCardSlotView.Spec) mSlotView.getLayout().getSlotSpec()).teamButtonPadding;

        mSpec = spec;
        if (mMode == MODE_LOCK) {
            ((PhotoCardSlotView) mSlotView).initMenu();
        }
        mMenuExecutor = menuExecutor;
        // Bar views and team buttons are built in runnables posted here, so they appear on a pass
        // after the prepare callback that requested them.
        mHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Only affects bar views built, and button taps handled, after this call.
     */
    public void setShowMode(int mode) {
        mMode = mode;
    }

    @Override
    public void setModel(AbstractSlidingWindow model) {
        super.setModel(model);
        // Every entry the sliding window prepares or frees goes through this listener, which keeps
        // the per-entry bar view and team button in step with the visible slots.
        this.mSlidingWindow
                .setPrepareSlotEntryListener(new AbstractSlidingWindow.PrepareSlotEntryListener() {

                    @Override
                    public void onPrepareSlotEntry(AbstractSlidingWindow.AbstractEntry entry,
                            final int slotIndex) {
                        // The window is expected to produce AlbumEntry objects; any other entry
                        // type fails this cast.
                        final AlbumSlidingWindow.AlbumEntry mEntry = (AlbumSlidingWindow.AlbumEntry) entry;
                        // Creation is posted to the main thread, so on a first prepare barView is
                        // usually still null at the next check and the update below is skipped.
                        // The posted runnable does the same setup itself once it builds the bar.
                        if (mEntry.barView == null) {
                            newSlotBarView(slotIndex, mEntry);
                        }
                        if (mEntry.barView != null) {
                            mEntry.barView.setSlotIndex(slotIndex);
                            mEntry.barView.updateButtonUI(mEntry);
                            mEntry.barView.updateTeamButton((MediaItem) mEntry.item);
                        }

                        final MediaItem item = (MediaItem) mEntry.item;
                        if (item != null) {
                            // Team items get a button: the first prepare posts its creation, and
                            // later prepares refresh the member count and textures in place.
                            // Non-team items drop the button, so renderContent draws no badge for
                            // them.
                            if (item.isTeamItem()) {
                                if (mEntry.teamButton == null) {
                                    addTeamButton(slotIndex, mEntry);
                                } else {
                                    if (item.isTeamCover()) {
                                        // The data source must be a FilterTeamSet. The cover shows
                                        // the current size of its team, looked up by the item's
                                        // id.
                                        int count = ((FilterTeamSet) mSlidingWindow
                                                .getDataLoader().getSource())
                                                .getTeamSize(item.getId());
                                        mEntry.teamButton.setText(String
                                                .valueOf(count));
                                        mEntry.teamButton.
                                        setPadding(mCoverPadding, mCoverPadding/3, mCoverPadding, mCoverPadding/3);
                                        mEntry.teamButton
                                                .setBackgroundTexture(coverTexture);
                                    } else {
                                        mEntry.teamButton
                                                .setIconTexture(partTexture);
                                    }
                                }
                            } else {
                                mEntry.teamButton = null;
                            }
                        }
                    }

                    @Override
                    public void onfreeSlotContent(AbstractSlidingWindow.AbstractEntry entry) {
                        // Marks the bar as recycled and detaches it from the slot view. The entry
                        // keeps its barView reference, and initbarViewLayout sets isRecycle back
                        // to false when it lays the bar out again.
                        if (entry != null) {
                            AlbumSlidingWindow.AlbumEntry mEntry = (AlbumSlidingWindow.AlbumEntry) entry;
                            GLBarView view = mEntry.barView;
                            if (null != view) {
                                view.isRecycle = true;
                                mSlotView.removeComponent(view);
                            }
                            mEntry.teamButton = null;
                        }
                    }
                });
    }

    /**
     * Runs on the main thread, so the item is read when the runnable executes, not when the slot
     * was prepared. The left and bottom margins set here are what drawTeamButton uses to place the
     * badge.
     */
    private void addTeamButton(final int slotIndex, final AlbumSlidingWindow.AlbumEntry entry) {
        mHandler.post(new Runnable() {
            public void run() {
                entry.teamButton = new GLButton(slotIndex, mActivity);
                MediaItem item = (MediaItem) entry.item;

                entry.teamButton.setTextVisible(true);
                entry.teamButton.setTextColor(Color.WHITE);
                entry.teamButton.setMargin(mCoverPadding, 0, 0,
                        mCoverPadding);
                entry.teamButton.setGravity(Gravity.CENTER);
                // A cover shows its team size as text on a nine-patch background; a team member
                // only shows the member icon.
                if (item.isTeamCover()) {
                    int count = ((FilterTeamSet) mSlidingWindow
                            .getDataLoader().getSource())
                            .getTeamSize(item.getId());
                    entry.teamButton.setText(String.valueOf(count));
                    entry.teamButton.setPadding(mCoverPadding,
                            mCoverPadding / 3, mCoverPadding,
                            mCoverPadding / 3);
                    entry.teamButton.setBackgroundTexture(coverTexture);
                } else {
                    entry.teamButton.setIconTexture(partTexture);
                }
            }
        });
    }

    private void newSlotBarView(final int slotIndex, final AlbumSlidingWindow.AlbumEntry entry) {
        mHandler.post(new Runnable() {
            public void run() {
                // Two prepares of the same entry can each post a runnable before either runs. This
                // guard keeps a second bar from being built and added.
                if (entry.barView != null) return;
                entry.barView = new PhotoCardBarView(mActivity);
                entry.barView.setSlotIndex(slotIndex);
                entry.barView.updateButtonUI(entry);
                entry.barView.updateTeamButton((MediaItem) entry.item);
                initbarViewLayout(slotIndex, entry);
                mSlotView.addComponent(entry.barView);
                mSlotView.invalidate();
            }
        });
    }

    /**
     * Re-lays out the bars of all entries in the content range [start, end), for example after the
     * slot layout has changed, then requests a redraw.
     */
    public void updateVisibleEntryBarView() {
        for (int i = mSlidingWindow.getContentStart(), n = mSlidingWindow
                .getContentEnd(); i < n; ++i) {
            AlbumSlidingWindow.AlbumEntry entry = (AlbumSlidingWindow.AlbumEntry) mSlidingWindow.get(i);
            if (entry != null) {
                initbarViewLayout(i, entry);
            }
        }
        mSlotView.invalidate();
    }

    /**
     * Places the bar using its own width and height, with its top-left corner at the slot's full
     * rect. When itemBarPlace is 0, the bar is pushed down by the content area's height. Example:
     * slot top 100, area height 300, bar height 48 gives a bar from y 400 to 448. The area lookup
     * uses entry.slotIndex, while the rect uses the slotIndex argument.
     */
    private void initbarViewLayout(int slotIndex, AlbumSlidingWindow.AlbumEntry entry) {
        if (entry.barView != null) {
            Rect tempRect = new Rect();
            mSlotView.getLayout().getFullSlotRect(slotIndex, tempRect);

            // With itemBarPlace 0 the bar sits below the slot's content area.
            if (mSlotView.getLayout().getSlotSpec().itemBarPlace == 0) {
                AbstractFlowLayout.Area area = ((PhotoCardSlotView.PhotoCardLayout) mSlotView.mLayout).getArea(entry.slotIndex);
                if (area != null) {
                    tempRect.top += area.mHeight;
                }
            }

            tempRect.right = tempRect.left + entry.barView.getWidth();
            tempRect.bottom = tempRect.top + entry.barView.getHeight();
            // Clears the recycled mark set by onfreeSlotContent, because the bar is in use again.
            entry.barView.isRecycle = false;
            entry.barView.layout(tempRect.left, tempRect.top, tempRect.right,
                    tempRect.bottom);
        }
    }

    /**
     * Refreshes only the count text, and only on team covers whose button already exists. It does
     * not call invalidate.
     */
    public void updateVisibleEntryTeamButton() {
        for (int i = mSlidingWindow.getContentStart(), n = mSlidingWindow
                .getContentEnd(); i < n; ++i) {
            AlbumSlidingWindow.AlbumEntry entry = (AlbumSlidingWindow.AlbumEntry) mSlidingWindow.get(i);
            if (entry != null) {
                MediaItem item = (MediaItem) entry.item;
                if (item != null && item.isTeamCover()) {
                    if (entry.teamButton != null) {
                        int count = ((FilterTeamSet) mSlidingWindow
                                .getDataLoader().getSource()).getTeamSize(item
                                .getId());
                        entry.teamButton.setText(String.valueOf(count));
                    }
                }
            }
        }
    }

    /**
     * While the texture is missing, draws the placeholder and flags the entry. When the texture
     * first arrives after a placeholder was shown, it is wrapped in a 150 ms fade from the
     * placeholder colour and stored back in entry.content, so later frames reuse the same
     * animating texture. Entries that load before a placeholder is ever drawn appear at once with
     * no fade.
     */
    @Override
    protected int renderContent(GLCanvas canvas, AbstractSlidingWindow.AbstractEntry abstractEntry,
            int width, int height, int hOffset, int vOffset) {
        int renderRequestFlags = 0;
        AlbumSlidingWindow.AlbumEntry entry = (AlbumSlidingWindow.AlbumEntry) abstractEntry;
        if (entry != null) {
            Texture content = checkTexture(entry.content);
            if (content == null) {
                content = mWaitLoadingTexture;
                entry.isWaitDisplayed = true;
            } else if (entry.isWaitDisplayed) {
                entry.isWaitDisplayed = false;
                content = new FadeInTexture(PLACEHOLDER_COLOR_FADEIN,
                        entry.bitmapTexture, 150);
                entry.content = content;
            }
            // With no slot filter, every slot is drawn.
            if (mSlotFilter == null || mSlotFilter.acceptSlot(entry.slotIndex)) {
                // The save/restore pair undoes the translate in drawTeamButton. The video overlay
                // and panorama border are drawn after restore, in untranslated slot coordinates.
                canvas.save(GLCanvas.SAVE_FLAG_ALL);
                drawContent(canvas, content, width, height, entry.rotation);

                if (content instanceof FadeInTexture) {
                    if (((FadeInTexture) content).isAnimating()) {
                        // request another frame while the fade-in runs
                        renderRequestFlags |= 2;
                    }
                }

                if (entry.teamButton != null) {
                    drawTeamButton(canvas, entry.teamButton, width, height,
                            hOffset, vOffset);
                }

                canvas.restore();

                // media type 4 is video
                if (entry.mediaType == 4) {
                    drawVideoOverlay(canvas, width, height);
                }

                if (entry.isPanorama) {
                    drawPanoramaBorder(canvas, width, height);
                }

            }
        }
        return renderRequestFlags;
    }

    /**
     * Moves the canvas to the button's left margin and to the height that puts its bottom edge one
     * bottom margin above the slot's bottom. Example: slot height 300, button 40, margin 12 gives
     * y = 248. The caller restores the canvas afterwards.
     */
    private void drawTeamButton(GLCanvas canvas, GLButton button, int width,
            int height, int hOffset, int vOffset) {
        
        int buttonHeight = button.getHeight();
        canvas.translate( button.mMargins.left, height
                - buttonHeight - button.mMargins.bottom);
        button.render(canvas);

    }

    @Override
    protected Texture getLabelTexture(AbstractSlidingWindow.AbstractEntry entry) {
        // Photo cards supply no label texture.
        return null;
    }

    @Override
    protected void drawContent(GLCanvas canvas, Texture content, int width,
            int height, int rotation) {
        // Loaded bitmaps and their fade-in wrappers are drawn by drawContentRect; the colour
        // placeholder and any other texture go through the base class drawing.
        if (content instanceof FadeInTexture
                || content instanceof BitmapTexture) {
            drawContentRect(canvas, content, width, height, rotation);
        } else {
            super.drawContent(canvas, content, width, height, rotation);
        }
    }

    /**
     * Called after a team expand or shrink reorders the data set. Finds the new index of the
     * remembered path and centres the slot view on it. Clearing the path makes this run at most
     * once per toggle.
     */
    public void updateVisibleStartOnExpandChange() {
        if (mExpandPath != null) {
            FilterTeamSet mediaSet = (FilterTeamSet) mSlidingWindow
                    .getDataLoader().getSource();
            int position = mediaSet.getIndexOfPath(mExpandPath);
            mSlotView.setCenterIndex(position);
            mExpandPath = null;
        }
    }

    /**
     * The only named mode value. Any other value selects the restore/delete button set.
     */
    private static final int MODE_LOCK = 0x00000002;

    public void showDialog(String msg) {
        showDialog(msg, null, null);
    }

    /**
     * The confirm (right) button runs the action stored in mActionId. The cancel (left) button
     * leaves selection mode and clears mActionId, so a later completion callback finds no pending
     * action. Null button texts are passed straight to the dialog.
     */
    public void showDialog(String msg, String leftBtnText, String rightBtnText) {
        final MyDialog dialog = new MyDialog(mActivity, R.style.MyDialog);
        dialog.setTitleText(mActivity.getResources()
                .getText(R.string.comfirmation).toString());
        dialog.setContent(msg);

        dialog.setButtonClickListener(new MyDialog.OnButtonClickListener() {

            @Override
            public void onRightButtonClick() {
                onBarItemClicked(mActionId);
                dialog.dismiss();
            }

            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
                SelectionManager selectionManager = mMenuExecutor
                        .getSelectionManager();
                selectionManager.leaveSelectionMode();
                mActionId = -1;

            }
        });
        dialog.setLeftButtonText(leftBtnText);
        dialog.setRightButtonText(rightBtnText);
        dialog.show();
    }
    
    /**
     * Only completion is handled: it closes the menu pane, then shows the toast for the pending
     * action.
     */
    private TaskExecutor.ProgressListener progressListener = new TaskExecutor.ProgressListener() {
        @Override
        public void onProgressUpdate(int resId) {
        }

        @Override
        public void onProgressComplete(int result) {
            final PhotoCardSlotView slotView = (PhotoCardSlotView)mSlotView;
            slotView.hideMenuPane();
            showToast(result);
        }

        @Override
        public void onConfirmDialogShown() {
        }

        @Override
        public void onConfirmDialogDismissed(boolean confirmed) {
        }
    };
    
    /**
     * A result of 1 means success; any other value counts as failure. A like shows no toast and,
     * on success, refreshes the like icon of the last tapped slot. Actions not listed here show
     * nothing. mActionId is reset to -1 in every case.
     */
    private void showToast(int result){

        String msg;

        final boolean isSuccess = (result == 1);

        switch (mActionId) {

            case R.id.action_delete:
                msg = isSuccess ? "删除照片成功" : "删除照片失败";
                ToastUtil.show(msg);
                break;

            case R.id.action_like:
                if (isSuccess) {
                    AlbumSlidingWindow.AlbumEntry entry =(AlbumSlidingWindow.AlbumEntry) mSlidingWindow.get(mOnClickItemPosition);
                    if(null != entry && null != entry.barView){
                        entry.barView.updateLikeButtonState(entry);
                        mSlotView.invalidate();
                    }
                }
                break;

            case R.id.action_put_to_secret:
            case R.id.action_import_secret:
                msg = isSuccess ? "加密照片成功" : "加密照片失败";
                ToastUtil.show(msg);
                break;

            case R.id.action_remove:
                msg = isSuccess ? "照片恢复成功" : "照片恢复失败";
                ToastUtil.show(msg);
                break;

            default:
                break;

        }
        mActionId = -1;
    
    }

    /**
     * Stores the action first so that showToast can match it when the executor reports completion.
     * The two-argument overload leaves mActionId alone, so direct callers of it depend on an
     * earlier assignment.
     */
    public void onBarItemClicked(int action) {
        mActionId = action;
        onBarItemClicked(action, null);
    }

    public void onBarItemClicked(int action, String confirmMsg) {
        mMenuExecutor.onMenuClicked(action, confirmMsg, progressListener);
    }

    /**
     * One bar of action buttons per slot. It reads the outer renderer's mode, spec, sliding window
     * and action state.
     */
    public class PhotoCardBarView extends GLBarView {

        private GLButton mBtnLeftOne;
        private GLButton mBtnLeftSecond;
        private GLButton mBtnRightOne;
        private GLButton mBtnLeftThird;
        private int mSlotIndex = -1;

        public PhotoCardBarView(Context context) {
            super(context);
            // Bar height comes from itemBarHeight and bar width from the sliding window's slot
            // width; the bounds start at the origin until layout places them.
            setSpec(((PhotoCardSlotView.Spec) mSpec).barSpec);
            getSpec().height = ((PhotoCardSlotView.Spec) mSpec).itemBarHeight;
            int w = mSlidingWindow.mSlotWidth;
            int h = this.getSpec().height;
            mBounds.set(0, 0, w, h);

            // Each button passes its getId() to onButtonClick, where case 0 is like or restore, 1
            // is secret or delete, 2 is team, and 3 is the more menu.
            mBtnLeftOne = new GLButton(0, mContext);
            mBtnLeftSecond = new GLButton(1, mContext);

            if (mMode == MODE_LOCK) {
                // With no entry yet, the like button starts with the liked icons; updateButtonUI
                // corrects it once an entry is known.
                updateLikeButtonState(null);
                mBtnLeftSecond.setIconResource(R.drawable.icon_card_lock_n);
                mBtnLeftSecond
                        .setIconPressedRsource(R.drawable.icon_card_lock_s);
            } else {
                mBtnLeftOne.setIconResource(R.drawable.icon_card_unlock_n);
                mBtnLeftOne
                        .setIconPressedRsource(R.drawable.icon_card_unlock_s);
                mBtnLeftSecond.setIconResource(R.drawable.icon_card_destry_n);
                mBtnLeftSecond
                        .setIconPressedRsource(R.drawable.icon_card_destry_s);
            }

            mBtnLeftOne.setPadding(getSpec().barButtonPadding,
                    getSpec().barButtonPadding, getSpec().barButtonPadding,
                    getSpec().barButtonPadding);
            mBtnLeftOne.setIconSize(.7f);
            mBtnLeftSecond.setPadding(getSpec().barButtonPadding,
                    getSpec().barButtonPadding, getSpec().barButtonPadding,
                    getSpec().barButtonPadding);
            mBtnLeftSecond.setIconSize(.7f);
            // Centres the buttons vertically in the bar; for example, a bar of 60 with buttons of
            // 40 gives a top margin of 10.
            int topMargin = (h - mBtnLeftOne.getHeight()) / 2;
            mBtnLeftOne.setMargin(getSpec().leftMargin, topMargin, 0, 0);

            // Left buttons are spaced by their widths plus repeated left margins. With leftMargin
            // 16 and width 48, the first three start at 16, 80 and 144. This spacing relies on the
            // buttons having equal widths.
            mBtnLeftSecond.setMargin(
                    getSpec().leftMargin * 2 + mBtnLeftOne.getWidth(),
                    topMargin, 0, 0);

            addComponent(mBtnLeftOne);
            addComponent(mBtnLeftSecond);

            mBtnLeftOne.layout(0, 0, 0, 0);
            mBtnLeftSecond.layout(0, 0, 0, 0);

            mBtnLeftOne.setListener(new GLView.onTouchListener() {

                @Override
                public void onSingleTapUp(MotionEvent event) {
                    onButtonClick(mBtnLeftOne.getId());
                }
            });

            mBtnLeftSecond.setListener(new GLView.onTouchListener() {

                @Override
                public void onSingleTapUp(MotionEvent event) {
                    onButtonClick(mBtnLeftSecond.getId());
                }
            });

            mBtnRightOne = new GLButton(3, mContext);
            mBtnRightOne.setIconResource(R.drawable.icon_card_more_n);
            mBtnRightOne.setIconPressedRsource(R.drawable.icon_card_more_s);
            // The more button is aligned to the bar's right edge, inset by the spec's right
            // margin.
            mBtnRightOne.setGravity(Gravity.RIGHT);
            mBtnRightOne.setPadding(getSpec().barButtonPadding,
                    getSpec().barButtonPadding, getSpec().barButtonPadding,
                    getSpec().barButtonPadding);
            mBtnRightOne.setMargin(0, topMargin, getSpec().rightMargin, 0);
            mBtnRightOne.setIconSize(.7f);

            addComponent(mBtnRightOne);
            mBtnRightOne.layout(0, 0, 0, 0);
            mBtnRightOne.setListener(new GLView.onTouchListener() {

                @Override
                public void onSingleTapUp(MotionEvent event) {
                    onButtonClick(mBtnRightOne.getId());
                }
            });

            // The third (team) button exists only in lock mode; updateTeamButton touches it only
            // in that mode.
            if (mMode == MODE_LOCK) {
                mBtnLeftThird = new GLButton(2, mContext);
                mBtnLeftThird.setIconResource(R.drawable.icon_team_build_n);
                mBtnLeftThird
                        .setIconPressedRsource(R.drawable.icon_team_build_s);

                mBtnLeftThird.setPadding(getSpec().barButtonPadding,
                        getSpec().barButtonPadding, getSpec().barButtonPadding,
                        getSpec().barButtonPadding);

                mBtnLeftThird.setMargin(getSpec().leftMargin * 3
                        + mBtnLeftOne.getWidth() * 2, topMargin, 0, 0);
                mBtnLeftThird.setIconSize(.7f);
                addComponent(mBtnLeftThird);
                mBtnLeftThird.layout(0, 0, 0, 0);
                mBtnLeftThird.setListener(new GLView.onTouchListener() {

                    @Override
                    public void onSingleTapUp(MotionEvent event) {
                        onButtonClick(mBtnLeftThird.getId());
                    }
                });
            }
        }

        @Override
        public void layout(int left, int top, int right, int bottom) {
            super.layout(left, top, right, bottom);
        }

        public void setSlotIndex(int index) {
            mSlotIndex = index;
        }

        /**
         * Moves the bar to a new corner while keeping its width and height.
         */
        public void setLeftAndTop(int left, int top) {
            mBounds.set(left, top, mBounds.width() + left, mBounds.height()
                    + top);
        }

        @Override
        protected void render(GLCanvas canvas) {
            super.render(canvas);
        }

        /**
         * The like state is refreshed only in lock mode and only when an item is present; the bar
         * is invalidated either way.
         */
        public void updateButtonUI(AlbumSlidingWindow.AlbumEntry entry) {
            if (mMode == MODE_LOCK && entry != null && entry.item != null) {
                updateLikeButtonState(entry);
            }
            invalidate();
        }

        /**
         * A null entry shows the liked icons. An entry whose item is not liked shows the unliked
         * icons and returns early.
         */
        public void updateLikeButtonState(AlbumSlidingWindow.AlbumEntry entry) {
            if (entry != null) {
                if (!entry.item.isLike()) {
                    mBtnLeftOne.setIconResource(R.drawable.icon_card_unlike_n);
                    mBtnLeftOne
                            .setIconPressedRsource(R.drawable.icon_card_unlike_s);
                    return;
                }
            }
            mBtnLeftOne.setIconResource(R.drawable.icon_card_like_n);
            mBtnLeftOne.setIconPressedRsource(R.drawable.icon_card_like_s);
        }

        /**
         * Does nothing until setSlotIndex has been called, or when the data loader has no item at
         * that slot. Otherwise it clears the selection and selects only this item, so the executor
         * acts on exactly the tapped photo.
         */
        public void onButtonClick(int index) {
            final int pos = mSlotIndex;
            if (pos != -1) {
                MediaItem item = (MediaItem) getSlidingWindow().getDataLoader()
                        .get(pos);
                if (item != null) {
                    SelectionManager selectionManager = PhotoCardSlotRenderer.this.mMenuExecutor
                            .getSelectionManager();
                    selectionManager.deSelectAll(true);
                    selectionManager.toggle(item.getPath());
                    mOnClickItemPosition = mSlotIndex;
                } else {
                    return;
                }

                switch (index) {
                    case 0:
                        if (mMode == MODE_LOCK) {
                            mActionId = R.id.action_like;
                            // the explanation dialog is shown only once
                            if (mActivity.getGalleryApplication()
                                    .getSharedPreferencesConfig()
                                    .isShowLikedDialog()) {
                                onBarItemClicked(mActionId);
                            } else {
                                String msg = "点击这里将会设置这张照片喜欢/不喜欢";
                                String leftBtnMsg = "退下";
                                String rightBtnMsg = "朕准了";
                                showDialog(msg, leftBtnMsg, rightBtnMsg);
                                mActivity.getGalleryApplication()
                                        .getSharedPreferencesConfig()
                                        .setLikedDialogShowed();
                            }
                        } else {
                            // Outside lock mode, this button restores the photo and asks for
                            // confirmation every time.
                            mActionId = R.id.action_remove;
                            String msg = "把照片从私密相册恢复到原目录？";
                            showDialog(msg);
                        }
                        break;
                    case 1:
                        if (mMode == MODE_LOCK) {
                            mActionId = R.id.action_put_to_secret;
                            if (mActivity.getGalleryApplication()
                                    .getSharedPreferencesConfig()
                                    .isShowUnLockDialog()) {
                                onBarItemClicked(mActionId);
                            } else {
                                String msg = "点击这里将会把照片放入私密";
                                String leftBtnMsg = "退下";
                                String rightBtnMsg = "朕准了";
                                showDialog(msg, leftBtnMsg, rightBtnMsg);
                                mActivity.getGalleryApplication()
                                        .getSharedPreferencesConfig()
                                        .setUnLockDialogShowed();
                            }
                        } else {
                            // Deleting always asks for confirmation first.
                            mActionId = R.id.action_delete;
                            String msg = "确定粉碎照片？粉碎后无法找回！";
                            showDialog(msg);
                        }
                        break;
                    case 2:
                        // For a team item, toggles expand or shrink for the set, remembers the
                        // item's path for recentring, and notifies the provider of the change.
                        // Otherwise it builds a team starting from this slot and, when one is
                        // returned, passes it to modifyTeam with the first path as the second
                        // argument.
                        FilterTeamSet mediaSet = (FilterTeamSet) mSlidingWindow
                                .getDataLoader().getSource();
                        if (item != null && item.isTeamItem()) {
                            mExpandPath = mSlidingWindow.get(mSlotIndex).item
                                    .getPath();
                            mediaSet.changeExpand();
                            AlbumApp.app.getLocalMediaProvider()
                                    .notifyChange();
                            ToastUtil.show(mediaSet.isTeamExpand() ? R.string.team_expand
                                    : R.string.team_shrink);
                        } else {
                            ArrayList<Path> teamItems = mediaSet
                                    .autoBuildTeam(mSlotIndex);
                            if (teamItems != null) {
                                Log.i(TAG, "team size : " + teamItems.size());
                                AlbumApp.app.getLocalMediaProvider()
                                        .modifyTeam(teamItems, teamItems.get(0),
                                                0);
                                AlbumApp.app.getLocalMediaProvider()
                                        .notifyChange();
                                ToastUtil.show(R.string.team_build);
                            }
                        }
                        // Refreshes this bar's team icon after the change; for team items it
                        // reflects the new expand state.
                        updateTeamButton(item);
                        break;
                    case 3:
                        // Fills the menu with the operations for this slot's item, then shows the
                        // menu pane at this slot.
                        PhotoCardSlotView slotView = (PhotoCardSlotView) mSlotView;
                        AbstractSlidingWindow.AbstractEntry entry = mSlidingWindow.get(mSlotIndex );
                        if(null != entry){
                            slotView.updateMenuOperations(slotView.getMenuView(),
                                    (MediaItem) entry.item);
                            slotView.showMenuPane(mSlotIndex);
                        }
                        break;
                }
            }
        }

        /**
         * Lock mode only. A team item shows the shrink icons while the set is expanded and the
         * expand icons otherwise; any other item shows the build icons.
         */
        public void updateTeamButton(MediaItem item) {
            if (mMode == MODE_LOCK) {
                if (item != null && item.isTeamItem()) {
                    FilterTeamSet mediaSet = (FilterTeamSet) mSlidingWindow
                            .getDataLoader().getSource();
                    if (mediaSet.isTeamExpand()) {
                        mBtnLeftThird
                                .setIconResource(R.drawable.icon_team_shrink_n);
                        mBtnLeftThird
                                .setIconPressedRsource(R.drawable.icon_team_shrink_s);
                    } else {
                        mBtnLeftThird
                                .setIconResource(R.drawable.icon_team_expand_n);
                        mBtnLeftThird
                                .setIconPressedRsource(R.drawable.icon_team_expand_s);
                    }
                } else {
                    mBtnLeftThird.setIconResource(R.drawable.icon_team_build_n);
                    mBtnLeftThird
                            .setIconPressedRsource(R.drawable.icon_team_build_s);
                }
            }
        }
    }

}
