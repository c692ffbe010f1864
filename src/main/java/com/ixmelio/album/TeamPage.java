/*
 * Shows the media under a given path as a scrolling grid of day slots, and opens a tapped slot's
 * first photo in PhotoCardPage. onCreate builds the views first and then the data chain: the
 * incoming path is wrapped in a team filter and a time cluster, read by a TimeLineDataLoader, and
 * fed through a TeamSlidingWindow into the slot renderer. onResume and onPause start and stop the
 * loader, the window and a one-time sync. Two bits in mLoadingBits track the reload and the sync.
 * When both clear on an empty, active page that is not the only state, the page closes with a
 * toast.
 */
package com.ixmelio.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ixmelio.album.ui.AbstractDataLoader;
import com.ixmelio.album.ui.AbstractSlidingWindow;
import com.ixmelio.album.ui.AbstractSlotRenderer;
import com.ixmelio.album.ui.AlbumSetSlotRenderer;
import com.ixmelio.album.ui.GLButton;
import com.ixmelio.album.ui.GLSlotView;
import com.ixmelio.album.ui.GLView;
import com.ixmelio.album.ui.SynchronizedHandler;
import com.ixmelio.album.ui.TeamSlidingWindow;
import com.ixmelio.album.ui.TeamSlotRenderer;
import com.ixmelio.album.ui.TeamSlotView;
import com.ixmelio.album.ui.TimeLineDataLoader;
import com.ixmelio.album.ui.TitleBarView;
import com.ixmelio.album.util.Future;

/**
 * Implements SyncListener so requestSync can report back through onSyncDone, and FlipPaperOwner to
 * expose mFlipPaper and clear its textures.
 */
public class TeamPage extends ActivityState implements MediaSet.SyncListener, FlipPaperOwner {
    private static final String TAG = "TimeLinePage";

    /**
     * Request codes handled in onStateResult.
     */
    private static final int REQUEST_DO_ANIMATION = 1;
    private static final int REQUEST_PHOTO = 2;

    /**
     * The message carries the tapped slot index in arg1.
     */
    private static final int MSG_PICK_PHOTO = 1;

    /**
     * Bundle keys: KEY_MEDIA_PATH and KEY_MEDIA_POSITION are read on create and also written for
     * PhotoCardPage, and KEY_SET_CENTER carries the tapped slot's screen center.
     */
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_PARENT_MEDIA_PATH = "parent-media-path";
    public static final String KEY_RESUME_ANIMATION = "resume_animation";
    public static final String KEY_MEDIA_POSITION = "media-position";
    public static final String KEY_SHOW_MODE = "show-mode";
    public static final String KEY_SET_CENTER = "set-center";
    public static final String KEY_SECRET_ADVANCE_PASS = "secret_pass";
    public static final String KEY_SECRET_FLAG = "secret_flag";

    /**
     * True only between onResume and onPause; it gates taps, picks and the empty-album check.
     */
    private boolean mIsActive = false;
    private TeamSlotView mSlotView;
    private TeamSlidingWindow mSlidingWindow;
    private AlbumSetSlotRenderer mAlbumSetView;
    private GLRootPane mRootPane;

    private MediaSet mMediaSet;

    private int mFocusIndex = 0;
    /**
     * The pending sync, kept so onPause can cancel it.
     */
    private Future<Integer> mSyncTask = null;
    private boolean mGetContent;

    private Path mMediaSetPath;
    private Handler mHandler;

    /**
     * Flags OR-ed into mLoadingBits; loading counts as finished only when the value is back to 0.
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;
    private GLButton mExpandBtn;
    private int mLoadingBits = 0;
    /**
     * Set only on a successful sync, so every resume requests a sync again until one succeeds.
     */
    private boolean mInitialSynced = false;
    private FlipPaper mFlipPaper;
	private RelativePosition mOpenCenter =  new RelativePosition();

    @Override
    public void onBackPressed() {
        ((Gallery)mActivity).flipToRight();
    }

    /**
     * Converts a slot's rectangle from slot-view content coordinates to root-pane coordinates. For
     * example, a pane offset of (0,100), a scroll of (0,400) and a slot top of 450 give a top of
     * 150.
     */
    private Rect getSlotRect(int slotIndex) {
        Rect offset = new Rect();
        mRootPane.getBoundsOf(mSlotView, offset);
        Rect r = mSlotView.getSlotRect(slotIndex);
        r.offset(offset.left - mSlotView.getScrollX(),
                offset.top - mSlotView.getScrollY());
        return r;
    }

    /**
     * The pick is posted 180 ms later instead of run at once, and the handler runs it on the GL
     * root's side.
     */
    public void onSingleTapUp(int slotIndex) {
		Log.i(TAG, "pickPhoto" );
		if (mIsActive) {

			mHandler.sendMessageDelayed(
					mHandler.obtainMessage(MSG_PICK_PHOTO, slotIndex, 0),
					180l);
		}
	}

    private void pickPhoto(int slotIndex) {
		// The page may have paused during the 180 ms delay, so activity is checked again.
		if (!mIsActive)
			return;
		MediaSet targetSet = mActivity.getDataManager()
				.getMediaSet(mMediaSetPath);

		if (targetSet == null || targetSet.getMediaItemCount() == 0) {
			return; // Show nothing.
		}

		String mediaPath = targetSet.getPath().toString();

		// Copies the incoming bundle so keys this page received are passed on to PhotoCardPage.
		Bundle data = new Bundle(getData());
		int[] center = new int[2];
		getSlotCenter(slotIndex, center);
		data.putIntArray(KEY_SET_CENTER, center);
		data.putString(KEY_MEDIA_PATH, mediaPath);
		// A slot is a day: the position of its first photo is the media position.
		int position = 0;
		// With day slots of 3 and 5 photos, tapping slot 2 gives position 3 + 5 = 8.
		for (int i = 0; i < slotIndex; i++) position += mMediaSet.getSubMediaSet(i).getMediaItemCount();
		data.putInt(KEY_MEDIA_POSITION, position);
		Log.e(TAG, "mediaPath: " + mediaPath);
		mActivity.getStateManager().switchState(PhotoCardPage.class, data);
    }

    /**
     * Gives the slot center in root-pane coordinates. A pane left of 0, a slot spanning 100..300
     * and scrollX 50 give center[0] = 0 + 200 - 50 = 150.
     */
    private void getSlotCenter(int slotIndex, int center[]) {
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

    /**
     * A long press clears the pressed index outright instead of playing the release.
     */
    private void onUp(boolean followedByLongPress) {
        if (followedByLongPress) {
            // Avoid showing press-up animations for long-press.
            mAlbumSetView.setPressedIndex(-1);
        } else {
            mAlbumSetView.setPressedUp();
        }
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        // Views are created first because initializeDataSource writes the title and model into
        // mSlotView.
        initializeViews();
        initializeDataSource(data);
        mGetContent = data.getBoolean("get-content", false);
        // Any message other than MSG_PICK_PHOTO fails with an AssertionError.
        mHandler = new SynchronizedHandler(mActivity.getGLController().getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_PICK_PHOTO:
                        pickPhoto(message.arg1);
                        return;
                    default:
                        throw new AssertionError(message.what);
                }
            }
        };
    }

    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        @Override
        public void onLoadingFinished() {
			((TeamSlotRenderer) mSlotView.getSlotRenderer()).setShowItemAnim(false);
			clearLoadingBit(BIT_LOADING_RELOAD);
        }
    }

    /**
     * Clears one bit. Once none remain while active, an empty loader closes the page with a toast,
     * but only if another state is below it; a lone state stays open and empty.
     */
    private void clearLoadingBit(int loadingBit) {
        mLoadingBits &= ~loadingBit;
        if (mLoadingBits == 0 && mIsActive) {
            if (mSlidingWindow.getDataLoader().size() == 0
                    && mActivity.getStateManager().getStateCount() > 1) {
                Toast.makeText(mActivity, R.string.empty_album,
                        Toast.LENGTH_LONG).show();
                mActivity.getStateManager().finishState(this);
            }
        }
    }

    private void setLoadingBit(int loadingBit) {
        mLoadingBits |= loadingBit;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so delayed picks and the empty check do nothing while paused.
        mIsActive = false;
		mSlidingWindow.pause();
		mSlidingWindow.getDataLoader().pause();
        mRootPane.getEyePosition().pause();

        // A cancelled sync may never call onSyncDone, so its bit is cleared here to keep the
        // reload bit as the only one left.
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }
        // Resets the loading flag that onContentChanged turns on.
        mSlotView.setLoadingContent(false);

		StatService.onPageEnd(mActivity, TAG);
    }

    @Override
    public void onResume() {
		Log.e(TAG, "resume");
        super.onResume();
        mIsActive = true;
        // Makes this page's pane the GL content again on every resume.
        mActivity.getGLController().getGLRoot().setContentPane(mRootPane);
		// The reload bit is set before the loader resumes, so the empty check in clearLoadingBit
		// cannot fire before the first reload finishes.
		setLoadingBit(BIT_LOADING_RELOAD);
		mSlidingWindow.getDataLoader().resume();
		Log.i(TAG, "count : " + mSlidingWindow.getDataLoader().getSource().getMediaItemCount());
		mSlidingWindow.resume();
        mRootPane.getEyePosition().resume();

        // Until one sync has succeeded, each resume sets the sync bit and starts a new request.
        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }

		StatService.onPageStart(mActivity, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the activity from the loader's data callbacks.
        if (mSlidingWindow.getDataLoader() != null) {
            mSlidingWindow.getDataLoader().removeDataListener(mActivity);
        }
    }

    private void initializeDataSource(Bundle data) {

		mMediaSetPath = Path.fromString(data.getString(KEY_MEDIA_PATH));
		int mPostion = data.getInt(KEY_MEDIA_POSITION, 0);

		// The path is wrapped twice: "/a" becomes "/filter/team/{/a}", and then the cluster path
		// "/cluster/{/filter/team/{/a}}/time". mMediaSetPath keeps the filter form for pickPhoto
		// and the slot view.
		mMediaSetPath = Path.fromString("/filter/team/{" + mMediaSetPath.toString() + "}");

		String sPath = "/cluster/{" + mMediaSetPath +"}/time";
		Path clusterPath = Path.fromString(sPath);
		mMediaSet = mActivity.getDataManager()
				.getMediaSet(clusterPath);

		Log.e(TAG, "sPath : " + sPath);
		mSlotView.getBarView().setText(mMediaSet.getName(), true);
        if (mMediaSet == null) {
            Log.e(TAG, "mMediaSet null");
            return;
        }

		// The loader is given a cache of 255 entries and the sliding window one of 10.
		int dataLoadCacheSize = 255;
		int slidingWindowCacheSize = 10;

		AbstractDataLoader mDataLoader = new com.ixmelio.album.ui.TimeLineDataLoader(
				mActivity, mMediaSet, dataLoadCacheSize);

        mDataLoader.addLoadingListener(mActivity, new MyLoadingListener());
        mSlidingWindow = new TeamSlidingWindow(mActivity,
                mDataLoader, slidingWindowCacheSize);
        mSlidingWindow.setListener(new SWListener());
        mSlotView.getSlotRenderer()
                .setModel(mSlidingWindow);
		mSlotView.setMediaSetPath(mMediaSetPath);
		// A position of 0 leaves the slot view's default start index.
		if (mPostion != 0) {
			mSlotView.setStartIndex(mPostion);
		}
    }

    private void initializeViews() {
        // A fresh pane, emptied before the slot view, scroll bar and title bar are added.
        mRootPane = new TeamRootPane(mActivity.getAndroidContext());
        mRootPane.removeAllComponents();

		 // The slot view takes the team spec, while the renderer below takes the timeline spec.
		 mSlotView = new TeamSlotView(mActivity,
				Config.SpecConfig.get(mActivity).mTeamSpec);

		AbstractSlotRenderer slotRenderer = new TeamSlotRenderer(
				mActivity, mSlotView, Config.SpecConfig.get(mActivity).mTimeLineSpec);

        mSlotView.setSlotRenderer(slotRenderer);
        // Only single taps are handled; press, release and long tap are ignored here.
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
                TeamPage.this.onSingleTapUp(slotIndex);
            }

            @Override
            public void onLongTap(int slotIndex) {
            }

        });
        mRootPane.setSlotView(mSlotView);
        mSlotView.createScrollBar(mRootPane);
		mSlotView.initBar(mRootPane);
		mSlotView.getBarView().updateStyle(TitleBarView.STYLE_TIMELINE);
		mSlotView.getBarView().getLeftButton().setListener(
				new GLView.onTouchListener() {

            @Override
			public void onSingleTapUp(MotionEvent e) {
				((Gallery) mActivity).flipToRight(2);
            }
        });
		mSlotView.getBarView().getRightButton().setListener(new GLView.onTouchListener() {

            @Override
			public void onSingleTapUp(MotionEvent e) {
				// The start location is the button's center: with bounds top 0 and bottom 80, y =
				// 80 - 40 = 40.
				if (mIsActive) {
					Rect btnRect = mSlotView.getBarView().getRightButton()
							.bounds();
					int[] startingLocation = new int[2];
					startingLocation[0] = btnRect.left + btnRect.width() / 2;
					startingLocation[1] = btnRect.bottom - btnRect.height() / 2;

					Intent intent = new Intent(mActivity,
							UnlockSecretActivity.class);

					intent.putExtra("reveal_start_location",
							startingLocation);

					mActivity.startActivity(intent);
					// Passing 0 for both animations suppresses the default activity transition.
					mActivity.overridePendingTransition(0, 0);
                }
            }
        });
        // The flip paper is built around the slot view and is what getFlipPaper returns.
        mFlipPaper = new FlipPaper(false, true,
                mSlotView, new PaperTextureAdapter(1));
        mFlipPaper.getAdapter().onSizeChanged(1);
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DO_ANIMATION: {
                // Starts the slot view's rising animation when the animation request returns.
                mRootPane.getSlotView().startRisingAnimation();

                break;
            }
            case REQUEST_PHOTO: {
                if (data != null) {
                    // A missing hint scrolls to slot 0.
                    mFocusIndex = data.getIntExtra("return-index-hint", 0);
                    mSlotView.makeSlotVisible(mFocusIndex);
                }
                break;
            }
        }
    }

    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
        if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
            Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName())
                    + " result=" + resultCode);
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GLRoot root = mActivity.getGLController().getGLRoot();
                root.lockRenderThread();
                try {
                    if (resultCode == MediaSet.SYNC_RESULT_SUCCESS) {
                        mInitialSynced = true;
                    }
                    clearLoadingBit(BIT_LOADING_SYNC);
                    if (resultCode == MediaSet.SYNC_RESULT_ERROR && mIsActive) {
                        Log.w(TAG, "failed to load album set");
                    }
                } finally {
                    root.unlockRenderThread();
                }
            }
        });
    }

    /**
     * Keeps the slot view in step with the sliding window: a size change resets the slot count and
     * a content change marks content as loading, and both rebuild the area list and redraw.
     */
    public class SWListener implements AbstractSlidingWindow.Listener {

        @Override
        public void onSizeChanged(int size) {
			Log.v(TAG, "SWListener onSizeChanged : " + size);
            mSlotView.updateAreaList();
			mSlotView.setSlotCount(size);
			mSlotView.invalidate();
        }

        @Override
        public void onContentChanged() {
			Log.v(TAG, "SWListener onContentChanged");
            mSlotView.updateAreaList();
			mSlotView.setLoadingContent(true);
			mSlotView.invalidate();
        }
    }

    /**
     * Before the normal layout, it gives mExpandBtn, if set, zero-size bounds.
     */
    private class TeamRootPane extends GLRootPane {
        public TeamRootPane(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                int bottom) {
            if (mExpandBtn != null) mExpandBtn.layout(0, 0, 0, 0);
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public FlipPaper getFlipPaper() {
        return mFlipPaper;
    }

    @Override
    public void clearTextures() {
        // Drops the flip paper's textures through its adapter.
        mFlipPaper.getAdapter().clearTextures();
    }
}
