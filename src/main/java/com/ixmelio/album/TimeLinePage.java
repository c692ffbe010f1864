/*
 * Shows a media set's photos grouped by time in a GL slot view and opens PhotoCardPage when a slot
 * is tapped. onCreate reads the mode, builds the views, builds the data source (which needs the
 * slot view), then creates a handler on the GL root that runs delayed photo picks. onResume and
 * onPause start and stop the loader, sliding window and eye position, and onResume requests a sync
 * until one succeeds. Two loading bits track reload and sync: when both clear while active and the
 * loader is empty, the page shows a toast and finishes if another state lies below it. Normal mode
 * wraps the path in a filter and shows a title bar; the other mode treats the path as a secret
 * album and shows an add-photo button.
 */
package com.ixmelio.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import com.andorid.gallery3d.glrender.GLRoot;
import com.andorid.gallery3d.glrender.RelativePosition;
import com.anodrid.flip.FlipPaper;
import com.anodrid.flip.FlipPaperOwner;
import com.anodrid.flip.PaperTextureAdapter;
import com.baidu.mobstat.StatService;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.common.Utils;
import com.ixmelio.album.data.MediaSet;
import com.ixmelio.album.data.Path;
import com.ixmelio.album.data.SecretAlbum;
import com.ixmelio.album.ui.AbstractDataLoader;
import com.ixmelio.album.ui.AbstractSlidingWindow;
import com.ixmelio.album.ui.AbstractSlotRenderer;
import com.ixmelio.album.ui.AlbumSetSlotRenderer;
import com.ixmelio.album.ui.GLButton;
import com.ixmelio.album.ui.GLSlotView;
import com.ixmelio.album.ui.GLView;
import com.ixmelio.album.ui.SynchronizedHandler;
import com.ixmelio.album.ui.TimeLineDataLoader;
import com.ixmelio.album.ui.TimeLineSlidingWindow;
import com.ixmelio.album.ui.TimeLineSlotRenderer;
import com.ixmelio.album.ui.TimeLineSlotView;
import com.ixmelio.album.ui.TitleBarView;
import com.ixmelio.album.util.Future;

/** Page showing the photos of a media set clustered on a time line. */
public class TimeLinePage extends ActivityState implements MediaSet.SyncListener, FlipPaperOwner {
    private static final String TAG = "TimeLinePage";

    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_PARENT_MEDIA_PATH = "parent-media-path";
    public static final String KEY_SHOW_MODE = "show-mode";
    public static final String KEY_SET_CENTER = "set-center";
    public static final String KEY_RESUME_ANIMATION = "resume_animation";
    public static final String KEY_MEDIA_POSITION = "media-position";
    public static final String KEY_SECRET_FLAG = "secret_flag";
    public static final String KEY_SECRET_ADVANCE_PASS = "secret_pass";

    private static final int MSG_PICK_PHOTO = 1;

    /**
     * Flags OR-ed into mLoadingBits; each is set while its work is pending and removed by
     * clearLoadingBit.
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;

    private static final int REQUEST_DO_ANIMATION = 1;
    private static final int REQUEST_PHOTO = 2;

    private FlipPaper mFlipPaper;

    private TimeLineSlotView mSlotView;

    private AlbumSetSlotRenderer mAlbumSetView;
    private MediaSet mMediaSet;
    private GLRootPane mRootPane;
    private TimeLineSlidingWindow mSlidingWindow;
    private Handler mHandler;

    private GLButton mExpandBtn;

    /**
     * Stays -1 until onCreate reads KEY_SHOW_MODE, which defaults to Config.MODE_NORMAL.
     */
    private int mMode = -1;

    private Path mMediaSetPath;

    private boolean mIsActive = false;
    private int mFocusIndex = 0;
    private Future<Integer> mSyncTask = null;

    private int mLoadingBits = 0;
    /**
     * Set only by a successful sync, so every resume requests a new sync until one succeeds.
     */
    private boolean mInitialSynced = false;

    private boolean mGetContent;

    private RelativePosition mOpenCenter = new RelativePosition();

    @Override
    public void onBackPressed() {

        // In normal mode Back flips the gallery to the right and leaves this state on the stack.
        if (mMode == Config.MODE_NORMAL) {
            ((Gallery) mActivity).flipToRight();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Turns a slot's content-space rect into root-pane coordinates by adding the slot view's
     * offset and subtracting its scroll; e.g. view top 100, scrollY 400, slot top 500 gives top
     * 200.
     */
    private Rect getSlotRect(int slotIndex) {
        Rect offset = new Rect();
        mRootPane.getBoundsOf(mSlotView, offset);
        Rect r = mSlotView.getSlotRect(slotIndex);
        r.offset(offset.left - mSlotView.getScrollX(), offset.top - mSlotView.getScrollY());
        return r;
    }

    public void onSingleTapUp(int slotIndex) {
        Log.i(TAG, "pickPhoto");
        if (!mIsActive)
            return;
        // The pick is posted 180 ms later with the slot index in arg1; pickPhoto checks mIsActive
        // again because the page may pause during the delay.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PICK_PHOTO, slotIndex, 0), 180);
    }

    private void pickPhoto(int slotIndex) {
        if (!mIsActive)
            return;
        // The target is looked up by mMediaSetPath (the filter path in normal mode), not the
        // time-cluster set shown in the slots.
        MediaSet targetSet = mActivity.getDataManager().getMediaSet(mMediaSetPath);
        if (targetSet == null || targetSet.getMediaItemCount() == 0)
            return;
        String mediaPath = targetSet.getPath().toString();

        // Copies this page's own arguments so the photo page gets them plus the slot center, path,
        // position and mode.
        Bundle data = new Bundle(getData());
        int[] center = new int[2];
        getSlotCenter(slotIndex, center);
        data.putIntArray(KEY_SET_CENTER, center);
        data.putString(KEY_MEDIA_PATH, mediaPath);
        // A slot is a day: the position of its first photo is the media position.
        int position = 0;
        // e.g. if slots 0 and 1 hold 3 and 5 photos, tapping slot 2 gives position 8.
        for (int i = 0; i < slotIndex; i++) position += mMediaSet.getSubMediaSet(i).getMediaItemCount();
        data.putInt(KEY_MEDIA_POSITION, position);
        data.putInt(KEY_SHOW_MODE, mMode);
        Log.e(TAG, "mediaPath: " + mediaPath);
        mActivity.getStateManager().switchState(PhotoCardPage.class, data);
    }

    /**
     * Writes the slot's center in root-pane coordinates into center[0] and center[1]; e.g.
     * offset.left 0, slot left 100, right 300, scrollX 0 gives x 200.
     */
    private void getSlotCenter(int slotIndex, int[] center) {
        Rect offset = new Rect();
        mRootPane.getBoundsOf(mRootPane.getSlotView(), offset);
        Rect r = mRootPane.getSlotView().getSlotRect(slotIndex);
        int scrollX = mRootPane.getSlotView().getScrollX();
        int scrollY = mRootPane.getSlotView().getScrollY();
        center[0] = offset.left + (r.left + r.right) / 2 - scrollX;
        center[1] = offset.top + (r.top + r.bottom) / 2 - scrollY;
    }

    private void onDown(int index) {
        mAlbumSetView.setPressedIndex(index);
    }

    private void onUp(boolean followedByLongPress) {
        if (followedByLongPress) {
            mAlbumSetView.setPressedIndex(-1);
        } else {
            mAlbumSetView.setPressedUp();
        }
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {

        // The mode is read first because initializeViews and initializeDataSource both branch on
        // it.
        mMode = data.getInt(KEY_SHOW_MODE, Config.MODE_NORMAL);

        // Views come before the data source, which sets the title text, the renderer's model and
        // the start index on mSlotView.
        initializeViews();

        initializeDataSource(data);

        mGetContent = data.getBoolean("get-content", false);

        // Only MSG_PICK_PHOTO is expected here; any other message code fails with an
        // AssertionError.
        mHandler = new SynchronizedHandler(mActivity.getGLController().getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_PICK_PHOTO:
                        pickPhoto(message.arg1);
                        break;
                    default:
                        throw new AssertionError(message.what);
                }
            }
        };
    }

    /**
     * Clears one bit; once nothing is pending, the page is active and the loader holds no entries,
     * it shows the empty-album toast and finishes, but only when more than one state is on the
     * stack, so the last state is never closed.
     */
    private void clearLoadingBit(int loadingBit) {
        mLoadingBits &= ~loadingBit;
        if (mLoadingBits == 0 && mIsActive) {
            if (mSlidingWindow.getDataLoader().size() == 0) {
                if(mActivity.getStateManager().getStateCount() > 1){
                    Toast.makeText(mActivity, R.string.empty_album, Toast.LENGTH_LONG).show();
                    mActivity.getStateManager().finishState(this);
                }
            }
        }
    }

    private void setLoadingBit(int loadingBit) {
        mLoadingBits |= loadingBit;
    }

    @Override
    public void onPause() {
        super.onPause();
        // mIsActive is cleared first, so clearing the sync bit below can never trigger the
        // empty-album finish.
        mIsActive = false;
        mSlidingWindow.pause();
        mSlidingWindow.getDataLoader().pause();
        mRootPane.getEyePosition().pause();
        // A cancelled sync leaves mInitialSynced false, so the next onResume requests it again.
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }
        mSlotView.setLoadingContent(false);

        StatService.onPageEnd(mActivity, "TimeLinePage");
    }

    @Override
    public void onResume() {
        Log.e(TAG, "resume");
        super.onResume();
        mIsActive = true;

        // The root pane becomes the GL content before loading starts.
        mActivity.getGLController().getGLRoot().setContentPane(mRootPane);
        // Set before the loader resumes; MyLoadingListener sets it again when loading starts and
        // clears it when loading finishes.
        setLoadingBit(BIT_LOADING_RELOAD);
        mSlidingWindow.getDataLoader().resume();
        Log.i(TAG, "count : " + mSlidingWindow.getDataLoader().getSource().getMediaItemCount());
        mSlidingWindow.resume();
        mRootPane.getEyePosition().resume();

        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }

        StatService.onPageStart(mActivity, "TimeLinePage");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSlidingWindow.getDataLoader() != null) {
            mSlidingWindow.getDataLoader().removeDataListener(mActivity);
        }
        mSlotView.removeMenuView();
    }

    private void initializeDataSource(Bundle data) {
        // KEY_MEDIA_PATH must hold a path string. In normal mode the path is rewritten and then
        // wrapped again, e.g. "/a" becomes "/filter/team/{/a}" and the cluster path
        // "/cluster/{/filter/team/{/a}}/time".
        mMediaSetPath = Path.fromString(data.getString(KEY_MEDIA_PATH));
        String sPath;
        Path clusterPath;

        // A position of 0 leaves the slot view's start index unchanged.
        int mPostion = data.getInt(KEY_MEDIA_POSITION, 0);
        if (mMode == Config.MODE_NORMAL) {
            mMediaSetPath = Path.fromString("/filter/team/"
                    + "{" + mMediaSetPath.toString() + "}");
            sPath = "/cluster/" + "{" + mMediaSetPath + "}" + "/time";
            clusterPath = Path.fromString(sPath);
            mMediaSet = mActivity.getDataManager().getMediaSet(clusterPath);
            Log.e(TAG, "sPath : " + sPath);
            mSlotView.getBarView().setText(mMediaSet.getName(), true);
        } else {
            mSlotView.setSecretFlag(data.getInt(KEY_SECRET_FLAG, -1));
            // The cast throws ClassCastException unless this path resolves to a SecretAlbum.
            SecretAlbum secretAlbum = (SecretAlbum) mActivity.getDataManager().getMediaSet(mMediaSetPath);
            sPath = "/cluster/" + "{" + secretAlbum.getPath().toString() + "}" + "/time";
            clusterPath = Path.fromString(sPath);
            mMediaSet = mActivity.getDataManager().getMediaSet(clusterPath);
            Log.e(TAG, "sPath : " + sPath);
            mSlotView.showAddPhotoButton();
        }
        // Without a cluster set no loader or sliding window is built.
        if (mMediaSet == null) {
            Log.e(TAG, "mMediaSet null");
            return;
        }

        // The loader caches up to 255 entries and the sliding window 10.
        int dataLoadCacheSize = 255;
        int slidingWindowCacheSize = 10;

        AbstractDataLoader mDataLoader = new TimeLineDataLoader(mActivity, mMediaSet, dataLoadCacheSize);
        mDataLoader.addLoadingListener(mActivity, new MyLoadingListener());
        // Data flows from the loader over mMediaSet through the sliding window into the renderer;
        // SWListener passes size and content changes on to the slot view.
        mSlidingWindow = new TimeLineSlidingWindow(mActivity, mDataLoader, slidingWindowCacheSize);
        mSlidingWindow.setListener(new SWListener());
        mSlotView.getSlotRenderer().setModel(mSlidingWindow);
        mSlotView.setMediaSetPath(mMediaSetPath);
        if (mPostion != 0)
            mSlotView.setStartIndex(mPostion);
    }

    private void initializeViews() {

        // Builds the root pane, the slot view and its renderer, the mode-dependent title bar, the
        // expand button and the FlipPaper wrapping the slot view.
        mRootPane = new TimeLineRootPane(mActivity.getAndroidContext());

        mRootPane.removeAllComponents();
        mSlotView = new TimeLineSlotView(mActivity,
                Config.SpecConfig.get(mActivity).mTimeLineSpec, mMode);
        AbstractSlotRenderer slotRenderer = new TimeLineSlotRenderer(mActivity,
                mSlotView, Config.SpecConfig.get(mActivity).mTimeLineSpec);
        mSlotView.setSlotRenderer(slotRenderer);
        // Only single taps are acted on; down, up and long tap are ignored.
        mSlotView.setListener(new GLSlotView.SimpleListener() {
            @Override
            public void onDown(int index) {
            }

            @Override
            public void onUp(boolean followedByLongPress) {
            }

            @Override
            public void onSingleTapUp(int slotIndex) {
                Log.i(TAG, "onSingleTapUp");
                TimeLinePage.this.onSingleTapUp(slotIndex);
            }

            @Override
            public void onLongTap(int slotIndex) {
            }
        });
        mRootPane.setSlotView(mSlotView);
        // The scroll bar is created after the slot view is attached to the root pane.
        mSlotView.createScrollBar(mRootPane);
        // The title bar and its two buttons exist only in normal mode.
        if (mMode == Config.MODE_NORMAL) {
            mSlotView.initBar(mRootPane);
            mSlotView.getBarView().updateStyle(TitleBarView.STYLE_TIMELINE);
            mSlotView.getBarView().getLeftButton()
                    .setListener(new GLView.onTouchListener() {
                        @Override
                        public void onSingleTapUp(MotionEvent e) {
                            ((Gallery) mActivity).flipToRight(1);
                        }
                    });
            mSlotView
                    .getBarView()
                    .getRightButton()
                    .setListener(new GLView.onTouchListener() {
                        @Override
                        public void onSingleTapUp(MotionEvent e) {
                            if (mIsActive) {
                                Rect btnRect = mSlotView.getBarView().getRightButton().bounds();
                                // Center of the right button, e.g. left 600, width 80, bottom 80,
                                // height 80 gives (640, 40), passed as the reveal origin.
                                int[] startingLocation = new int[] {
                                        btnRect.left + btnRect.width() / 2,
                                        (btnRect.bottom - btnRect.height() / 2)
                                };
                                // Begin circular reveal to unlock
                                Intent intent = new Intent(mActivity, UnlockSecretActivity.class);
                                intent.putExtra("reveal_start_location", startingLocation);
                                mActivity.startActivity(intent);
                                // Passing 0 for both animations turns off the default window
                                // transition, leaving the unlock screen's reveal as the only one.
                                mActivity.overridePendingTransition(0, 0);
                            }
                        }
                    });

        }

        addExpandButton();
        // Returned through getFlipPaper; clearTextures clears its adapter's textures.
        mFlipPaper = new FlipPaper(false, true, mSlotView, new PaperTextureAdapter(1));
        mFlipPaper.getAdapter().onSizeChanged(1);
    }

    /**
     * Adds a button at the bottom right with 30 px margins that switches the renderer between
     * expanded and collapsed time lines and then refreshes its icons.
     */
    private void addExpandButton() {
        mExpandBtn = new GLButton(0, mActivity);
        updateExpandButtonStatus();

        mExpandBtn.setMargin(0, 0, 30, 30);
        mExpandBtn.setGravity(Gravity.RIGHT);
        mExpandBtn.setAlignParentBottom(true);

        mExpandBtn.setIconSize(0.8f);

        mRootPane.addComponent(mExpandBtn);

        mExpandBtn.setListener(new GLView.onTouchListener() {
            @Override
            public void onSingleTapUp(MotionEvent e) {
                Log.d(TAG, "ExpandBtn onSingleTapUp");
                int count = mSlidingWindow.getDataLoader().getSource().getSubMediaSetCount();
                // With no sub-sets there is nothing to expand, so the toggle is skipped.
                if (count == 0) {
                    return;
                }
                TimeLineSlotRenderer render = (TimeLineSlotRenderer) mSlotView.getSlotRenderer();
                render.setTimeLineExpand(!render.isTimeLineExpand());
                updateExpandButtonStatus();
            }
        });
    }

    private void updateExpandButtonStatus() {
        // Expanded shows the shrink icons; collapsed shows the expand icons.
        if (((TimeLineSlotRenderer) mSlotView.getSlotRenderer()).isTimeLineExpand()) {
            mExpandBtn.setIconResource(R.drawable.icon_team_shrink_n);
            mExpandBtn.setIconPressedRsource(R.drawable.icon_team_shrink_s);
        } else {
            mExpandBtn.setIconResource(R.drawable.icon_team_expand_n);
            mExpandBtn.setIconPressedRsource(R.drawable.icon_team_expand_s);
        }
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_DO_ANIMATION starts the slot view's rising animation; REQUEST_PHOTO scrolls to
        // the returned "return-index-hint", or slot 0 when the hint is missing.
        switch (requestCode) {
            case REQUEST_DO_ANIMATION: {
                mRootPane.getSlotView().startRisingAnimation();
                break;
            }
            case REQUEST_PHOTO: {
                if (data == null)
                    break;
                mFocusIndex = data.getIntExtra("return-index-hint", 0);
                mSlotView.makeSlotVisible(mFocusIndex);
                break;
            }
        }
    }

    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        @Override
        public void onLoadingFinished() {
            ((TimeLineSlotRenderer) mSlotView.getSlotRenderer()).setShowItemAnim(false);
            // Clearing this bit may finish the page when the loaded set is empty.
            clearLoadingBit(BIT_LOADING_RELOAD);
        }
    }

    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
        if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
            Log.d(TAG,
                    "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName()) + " result="
                            + resultCode);
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GLRoot root = mActivity.getGLController().getGLRoot();
                root.lockRenderThread();
                try {
                    if (resultCode == MediaSet.SYNC_RESULT_SUCCESS)
                        mInitialSynced = true;
                    // The sync bit is cleared on any result, so a failed sync still allows the
                    // empty check; only success stops further sync requests.
                    clearLoadingBit(BIT_LOADING_SYNC);
                    if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
                        if (mIsActive)
                            Log.w(TAG, "failed to load album set");
                    }
                } finally {
                    root.unlockRenderThread();
                }
            }
        });
    }

    /**
     * Forwards sliding-window changes to the slot view: a size change updates the slot count, and
     * a content change marks the view as loading; both end with a redraw.
     */
    public class SWListener implements AbstractSlidingWindow.Listener {
        @Override
        public void onSizeChanged(int size) {
            Log.v(TAG, "SWListener onSizeChanged : " + size);
            mSlotView.updateAreaList();
            mSlotView.setSlotCount(size);
            mSlotView.updateAddPhotoButton();
            mSlotView.invalidate();
        }

        @Override
        public void onContentChanged() {
            Log.v(TAG, "SWListener onContentChanged");
            mSlotView.updateAreaList();
            mSlotView.updateAddPhotoButton();
            mSlotView.setLoadingContent(true);
            mSlotView.invalidate();
        }
    }

    @Override
    public FlipPaper getFlipPaper() {
        return mFlipPaper;
    }

    @Override
    public void clearTextures() {
        mFlipPaper.getAdapter().clearTextures();
    }

    private class TimeLineRootPane extends GLRootPane {

        public TimeLineRootPane(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Before the default layout runs, the expand button is given an empty 0,0,0,0 box on
            // each pass.
            if (mExpandBtn != null) {
                mExpandBtn.layout(0, 0, 0, 0);
            }
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
