/*
 * Shows one album as a scrolling photo board in a GL slot view, with a long-press tool, an
 * expand/collapse button for teams and a button that opens the secret area. initializeDataSource
 * picks the album, and onAlbumDataChanged wraps it in a "/filter/team/{...}" set and chains an
 * AlbumDataLoader, an AlbumSlidingWindow and the slot renderer. onResume attaches listeners,
 * resumes the window and loader, and requests a sync. mLoadingBits tracks the reload and the sync;
 * when both finish with an empty loader, clearLoadingBit switches to the first album with items.
 * Taps pass through mHandler with a 180 ms delay before the card page or team manager opens.
 * onCreate must build the views before the data source, because onAlbumDataChanged uses mSlotView.
 */
package com.ixmelio.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.GLRoot;
import com.anodrid.flip.FlipPaper;
import com.anodrid.flip.FlipPaperOwner;
import com.anodrid.flip.PaperTextureAdapter;
import com.baidu.mobstat.StatService;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.common.Utils;
import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.data.FilterTeamSet;
import com.ixmelio.album.data.LocalAlbumSet;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.data.MediaSet;
import com.ixmelio.album.data.Path;
import com.ixmelio.album.ui.AbstractDataLoader;
import com.ixmelio.album.ui.AbstractSlidingWindow;
import com.ixmelio.album.ui.AbstractSlotRenderer;
import com.ixmelio.album.ui.AlbumDataLoader;
import com.ixmelio.album.ui.AlbumSlidingWindow;
import com.ixmelio.album.ui.GLButton;
import com.ixmelio.album.ui.GLRootViewFlip;
import com.ixmelio.album.ui.GLSlotView;
import com.ixmelio.album.ui.GLView;
import com.ixmelio.album.ui.InstantTool;
import com.ixmelio.album.ui.MyDialog;
import com.ixmelio.album.ui.PhotoBoardSlotRenderer;
import com.ixmelio.album.ui.PhotoBoardSlotView;
import com.ixmelio.album.ui.PhotoFallbackEffect;
import com.ixmelio.album.ui.SelectionManager;
import com.ixmelio.album.ui.SynchronizedHandler;
import com.ixmelio.album.ui.TaskExecutor;
import com.ixmelio.album.util.Future;
import com.ixmelio.album.util.MediaSetUtils;
import com.ixmelio.album.util.ToastUtil;

import java.util.ArrayList;

public class PhotoBoardPage extends ActivityState implements MediaSet.SyncListener, FlipPaperOwner {
	private static final String TAG = "PhotoBoardPage";

	public static final String KEY_MEDIA_PATH = "media-path";
	public static final String KEY_MEDIA_POSITION = "media-position";
	public static final String KEY_SET_CENTER = "set-center";

	/**
	 * Request code for the card page started in pickAlbum; onStateResult uses it to recenter the
	 * board.
	 */
	public static final int PHOTO_CARD_RETURN = 101;
	public static final int PHOTO_TIMELINE_RETURN = 102;

	/**
	 * onStateResult answers this code by starting the slot view's rising animation.
	 */
	private static final int REQUEST_DO_ANIMATION = 1;

	private static final int REQUEST_CARD = 2;

	/**
	 * Bits kept in mLoadingBits: loading counts as done only when both the reload bit and the sync
	 * bit are cleared.
	 */
	private static final int BIT_LOADING_RELOAD = 1;
	private static final int BIT_LOADING_SYNC = 2;

	private GLRootPane mRootPane;
	private PhotoBoardSlotView mSlotView;
	private GLButton mExpandBtn;
	private InstantTool mInstantTool;
	private FlipPaper mFlipPaper;

	private SelectionManager mSelectionManager;
	private TaskExecutor mMenuExecutor;

	private boolean mIsActive = false;
	private AbstractSlidingWindow mSlidingWindow;
	private MediaSet mMediaSet;

	private Future<Integer> mSyncTask = null;
	private int mLoadingBits = 0;
	/**
	 * Set only by a successful sync, so after an error or a cancel each onResume requests a sync
	 * again.
	 */
	private boolean mInitialSynced = false;
	private boolean mGetContent;
	private Path mMediaSetPath;
	private Handler mHandler;
	/**
	 * Message codes for mHandler; handleMessage throws AssertionError for any other code.
	 */
	private static final int MSG_PICK_ALBUM = 1;
	private static final int MSG_SAVE_ALBUMPATH = 3;
	private static final int MSG_PICK_TEAM = 4;
	private TaskExecutor.ProgressListener progressListener;
	/**
	 * Time in ms of the back press that showed the toast; with 0, the first press always shows the
	 * toast.
	 */
	private long firstTime = 0;
	@Override
	public void onBackPressed() {
		long secondTime = System.currentTimeMillis();
		//两次按键的间隔大于2秒钟时，不会退出
		if (secondTime - firstTime > 2000) {
			ToastUtil.show("再按一次退出程序");
			firstTime = secondTime;
		} else {
			//结束整个程序
			mActivity.finish();
			// The process is killed after finish, so the whole app ends, not just this state.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * The slot rect is in scrolled content coordinates, so the slot view's offset is added and its
	 * scroll subtracted. Example: offset.top 50, slot top 400, bottom 600, scrollY 300 gives
	 * center[1] = 50 + 500 - 300 = 250.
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

	/**
	 * Puts the slot index in arg1; handleMessage then calls pickAlbum 180 ms later.
	 */
	public void onSingleTapUp(int slotIndex) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PICK_ALBUM, slotIndex, 0), 180);
	}

	/**
	 * Maps loader start and finish onto BIT_LOADING_RELOAD; finish also switches off the item
	 * animation that the auto-team button turns on.
	 */
	private class MyLoadingListener implements LoadingListener {
		@Override
		public void onLoadingStarted() {
			PhotoBoardPage.this.setLoadingBit(BIT_LOADING_RELOAD);
		}
		@Override
		public void onLoadingFinished() {
			Log.d(TAG, "onLoadingFinished");
			((PhotoBoardSlotRenderer) mSlotView.getSlotRenderer()).setShowItemAnim(false);
			PhotoBoardPage.this.clearLoadingBit(BIT_LOADING_RELOAD);
		}
	}

	public class SlidingWindowListener implements AbstractSlidingWindow.Listener {
		@Override
		public void onSizeChanged(int size) {
			Log.v(TAG, String.format("onSizeChanged: %s", size));
			// mExpandPath holds the first visible item, recorded by the expand button before the
			// team set changes size; recentering on its new index keeps the user's place. It is
			// cleared so later size changes don't recenter. The cast holds because
			// onAlbumDataChanged makes mMediaSet the team-filtered set.
			if (mExpandPath != null) {
				int index = ((FilterTeamSet) mMediaSet).getIndexOfPath(mExpandPath);
				mSlotView.setCenterIndex(index);
				mExpandPath = null;
			}

			// Sets the count after any recentering, then refreshes the team buttons of the visible
			// entries.
			mSlotView.setSlotCount(size);
			((PhotoBoardSlotRenderer) mSlotView.getSlotRenderer()).updateVisibleEntryTeamButton();
			mSlotView.invalidate();
		}

		@Override
		public void onContentChanged() {
			Log.i(TAG, "onContentChanged");
			// The loading flag stays set until onPause clears it.
			mSlotView.setLoadingContent(true);
			
			mSlotView.invalidate();
		}
	}

	/**
	 * Runs only while active and only if the set has items. The card page starts for result, so
	 * its returned center index comes back through onStateResult.
	 */
	private void pickAlbum(int slotIndex) {
		if (!mIsActive)
			return;
		Log.d(TAG, "pickAlbum slotIndex : " + slotIndex);
		MediaSet targetSet = mMediaSet;
		if (targetSet == null || targetSet.getMediaItemCount() == 0) {
			// nothing to open
		} else {
			// Blocks until the GL thread has built the fallback effect and stored it under
			// "resume_animation", before the card page starts.
			prepareToCardView(slotIndex);
			String mediaPath = targetSet.getPath().toString();
			// A copy, so the keys added below don't change this page's own bundle.
			Bundle data = new Bundle(getData());
			int[] center = new int[2];
			getSlotCenter(slotIndex, center);
			data.putString(KEY_MEDIA_PATH, mediaPath);
			data.putInt(KEY_MEDIA_POSITION, slotIndex);
			mActivity.getStateManager().startStateForResult(PhotoCardPage.class, PHOTO_CARD_RETURN, data);
		}
	}

	/**
	 * Opens the team manager with the path of the base album and, under "media-click_path", the
	 * path of the tapped slot's item. It is started without a result code.
	 */
	private void pickTeam(int slotIndex) {
		if (!mIsActive)
			return;
		FilterTeamSet targetSet = (FilterTeamSet) mMediaSet;
		if (targetSet == null || targetSet.getMediaItemCount() == 0) {
			// nothing to open
		} else {
			Bundle data = new Bundle(getData());
			data.putString(KEY_MEDIA_PATH, targetSet.getBaseSet().getPath().toString());
			data.putString("media-click_path", mSlidingWindow.get(slotIndex).item.getPath().toString());
			mActivity.getStateManager().startState(TeamManagerPage.class, data);
		}
	}

	@Override
	public void onCreate(Bundle data, Bundle restoreState) {
		initializeViews();
		initializeDataSource(data);
		mGetContent = data.getBoolean("get-content", false);
		mHandler = new SynchronizedHandler(mActivity.getGLController().getGLRoot()) {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
					case MSG_PICK_ALBUM:
						pickAlbum(message.arg1);
						break;
					case MSG_SAVE_ALBUMPATH:
						// mMediaSetPath is taken before onAlbumDataChanged wraps the set, so the
						// stored path is the plain album; initializeDataSource reads it back as
						// the last-open album.
						mActivity.getGalleryApplication().getSharedPreferencesConfig().clearOpenAlbumPath();
						mActivity.getGalleryApplication().getSharedPreferencesConfig().setOpenAlbumPath(mMediaSetPath.toString());
						break;
					case MSG_PICK_TEAM:
						pickTeam(message.arg1);
						break;
					default:
						throw new AssertionError(message.what);
				}
			}
		};
		// Used by the encrypt action: a result of 1 shows the success toast, and any other value
		// shows the failure toast.
		progressListener = new TaskExecutor.ProgressListener() {
			@Override
			public void onProgressComplete(int result) {
				ToastUtil.show(result == 1 ? "加密照片成功" : "加密照片失败");
			}
			@Override
			public void onProgressUpdate(int index) {
			}
			@Override
			public void onConfirmDialogShown() {
			}
			@Override
			public void onConfirmDialogDismissed(boolean confirmed) {
			}
		};
		// The backup URL task runs only when a network connection is found.
		if (NetContectHelper.checkNet(mActivity.getAndroidContext())) {
			mMenuExecutor.doBackupUrlTask();
		}
	}

	/**
	 * Example: with both bits set (3), clearing the sync bit leaves 1 and skips the check;
	 * clearing the reload bit then leaves 0 and runs it.
	 */
	private void clearLoadingBit(int loadingBit) {
		mLoadingBits &= ~loadingBit;
		if (mLoadingBits == 0 && mIsActive && mSlidingWindow.getDataLoader().size() == 0) {
			// current album is empty, switch to the first album that has items
			MediaSet firstSet = getFirstAlbumNotEmpty();
			// If no album has items, the error is logged and the page stays on the empty album.
			if (firstSet == null) {
				Log.e(TAG, "mMediaSet null");
			} else {
				// firstSet is a plain album; onAlbumDataChanged wraps it in the team filter after
				// its path is saved.
				mMediaSet = firstSet;
				mMediaSetPath = mMediaSet.getPath();
				Bundle data = getData();
				data.putString("media-path", mMediaSet.getPath().toString());
				mActivity.getStateManager().setCurrentAlbum(data);
				// The old window and loader are paused; onAlbumDataChanged builds a new loader and
				// window, and onResume attaches and starts them. Calling onResume here sets
				// BIT_LOADING_RELOAD again, so this check runs once more only after the new load
				// finishes.
				mSlidingWindow.pause();
				mSlidingWindow.getDataLoader().pause();
				onAlbumDataChanged();
				onResume();
			}
		}
	}

	private void setLoadingBit(int loadingBit) {
		mLoadingBits |= loadingBit;
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsActive = false;
		mMenuExecutor.pause();
		mSlidingWindow.pause();
		mSlidingWindow.getDataLoader().pause();
		mRootPane.getEyePosition().pause();
		// A sync still in flight is cancelled and its bit cleared, so the next onResume starts one
		// afresh.
		if (mSyncTask != null) {
			mSyncTask.cancel();
			mSyncTask = null;
			clearLoadingBit(BIT_LOADING_SYNC);
		}
		mSlotView.setLoadingContent(false);
		StatService.onPageEnd(mActivity, "PhotoBoardPage");
	}

	/**
	 * The caller holds the render lock, so it is released to let the GL thread run the idle
	 * listener. task.get() blocks until the effect exists, and finally locks again even if waiting
	 * fails.
	 */
	private void prepareToCardView(int slotIndex) {
		GLRoot root = mActivity.getGLController().getGLRoot();
		PrepareToCard task = new PrepareToCard(slotIndex);
		root.unlockRenderThread();
		PhotoFallbackEffect anim;
		try {
			root.addOnGLIdleListener(task);
			anim = task.get();
		} finally {
			root.lockRenderThread();
		}
		mActivity.getTransitionStore().put("resume_animation", anim);
	}

	/**
	 * One-shot idle listener that builds the slot's fallback effect on the GL thread, where a
	 * canvas is available, and hands it to the waiting thread.
	 */
	private class PrepareToCard implements GLRoot.OnGLIdleListener {
		private PhotoFallbackEffect mPhotoFallback = new PhotoFallbackEffect(PhotoFallbackEffect.Transition.BoardIncoming);
		private boolean mResultReady = false;
		private int mSlotIndex;

		public PrepareToCard(int slotIndex) {
			mSlotIndex = slotIndex;
		}

		public synchronized PhotoFallbackEffect get() {
			// Rechecks the flag after every wake, so a wake before onGLIdle has run keeps waiting.
			while (!mResultReady) {
				Utils.waitWithoutInterrupt(this);
			}
			return mPhotoFallback;
		}

		@Override
		public boolean onGLIdle(GLCanvas canvas, boolean renderRequested) {
			// The effect is built outside the lock; only the ready flag and the notify are
			// synchronized. Returning false asks not to be called again.
			mPhotoFallback = mSlotView.buildFallbackEffect(mRootPane, canvas, mSlotIndex);
			synchronized (this) {
				mResultReady = true;
				notifyAll();
				return false;
			}
		}
	}

	@Override
	protected void reShow() {
		GLRoot root = mActivity.getGLController().getGLRoot();
		root.setContentPane(mRootPane);
	}

	@Override
	public void onResume() {
		Log.e(TAG, "resume");
		super.onResume();
		mIsActive = true;

		GLRoot root = mActivity.getGLController().getGLRoot();
		root.setContentPane(mRootPane);

		// The reload bit is set before the loading listener is attached, so the listener's finish
		// always has a bit to clear.
		setLoadingBit(BIT_LOADING_RELOAD);
		mSlidingWindow.getDataLoader().addLoadingListener(mActivity, new MyLoadingListener());
		mSlidingWindow.getDataLoader().addDataListener(mActivity, mSlidingWindow);

		mSlidingWindow.resume();
		mSlidingWindow.getDataLoader().resume();
		mRootPane.getEyePosition().resume();
		// The loader is told which range the window currently covers, so it loads that range.
		mSlidingWindow.getDataLoader().setActiveWindow(mSlidingWindow.getContentStart(), mSlidingWindow.getContentEnd());

		if (mMediaSet != null) {
			mSlotView.getBarView().setTextColor(Color.WHITE);
			mSlotView.getBarView().setText(mMediaSet.getName(), true);
			// Saves the album path 180 ms later through MSG_SAVE_ALBUMPATH.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SAVE_ALBUMPATH), 180);
		}
		if (!mInitialSynced) {
			setLoadingBit(BIT_LOADING_SYNC);
			if (mMediaSet != null) {
				mSyncTask = mMediaSet.requestSync(this);
			}
		}
		StatService.onPageStart(mActivity, "PhotoBoardPage");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSlidingWindow.getDataLoader() != null) {
			mSlidingWindow.getDataLoader().removeDataListener(mActivity);
		}
		clearTextures();
	}

	/**
	 * Album order: the "media-path" key, then the last opened album from preferences, then
	 * getDefaultAlbum. Only a fallback writes the chosen path back into data and passes it to the
	 * state manager.
	 */
	private void initializeDataSource(Bundle data) {
		String mediaPath = data.getString("media-path");
		if (mediaPath != null) {
			mMediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
		}
		if (mMediaSet == null) {
			mediaPath = mActivity.getGalleryApplication().getSharedPreferencesConfig().getLastOpenAlbumPath();
			if (mediaPath != null) {
				mMediaSet = getAlbumFromPath(mediaPath);
			}
			if (mMediaSet == null) {
				mMediaSet = getDefaultAlbum();
			}
			data.putString("media-path", mMediaSet.getPath().toString());
			mActivity.getStateManager().setCurrentAlbum(data);
		}

		if (mMediaSet == null) {
			Log.e(TAG, "mMediaSet null");
		} else {
			mMediaSetPath = mMediaSet.getPath();
			Log.e(TAG, "mMediaSet path: " + mMediaSetPath);
			onAlbumDataChanged();
		}
	}

	/**
	 * Tries the camera bucket, then the bucket id from LocalAlbumSet (0 means none found), then
	 * the first subset of "/local/image". getAlbumFromPath returns null on failure, so each miss
	 * falls through to the next choice. The result is reloaded before return, so its item count is
	 * current.
	 */
	private MediaSet getDefaultAlbum(){
		String path = "/local/image/" + MediaSetUtils.CAMERA_BUCKET_ID;
		MediaSet mediaSet = getAlbumFromPath(path);
		if (mediaSet == null) {
			int bucketId = LocalAlbumSet.getBucketIdOfFirstAlbum(mActivity.getGalleryApplication());
			if (bucketId != 0) {
				path = "/local/image/" + bucketId;
				mediaSet = getAlbumFromPath(path);
			}
		}

		if (mediaSet == null) {
			MediaSet allMediaSet = mActivity.getDataManager().getMediaSet("/local/image");
			allMediaSet.reload();
			if (allMediaSet.getSubMediaSetCount() > 0) {
				mediaSet = allMediaSet.getSubMediaSet(0);
			}
		}
		mediaSet.reload();

		Log.d(TAG,"mediaSet size : "+mediaSet.getMediaItemCount()+", path : "+mediaSet.getPath().toString());
		return mediaSet;
	}

	/**
	 * Reloads "/local/image", then returns the first subset, in index order, that has items, or
	 * null when none has.
	 */
	private MediaSet getFirstAlbumNotEmpty() {
		MediaSet mediaSet = null;
		MediaSet allMediaSet = mActivity.getDataManager().getMediaSet("/local/image");
		allMediaSet.reload();
		if (allMediaSet.getSubMediaSetCount() > 0) {
			for (int i=0;i<allMediaSet.getSubMediaSetCount(); i++){
				MediaSet mset = allMediaSet.getSubMediaSet(i);
				if(mset.getMediaItemCount() > 0){
					mediaSet = mset;
					break;
				}
			}
		}

		return mediaSet;
	}

	/**
	 * Any exception from the data manager is printed and turned into a null result.
	 */
	private MediaSet getAlbumFromPath(String path) {
		MediaSet mediaSet = null;
		try {
			mediaSet = mActivity.getDataManager().getMediaSet(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mediaSet;
	}

	/**
	 * Set by the expand button and used once in SlidingWindowListener.onSizeChanged.
	 */
	private Path mExpandPath;

	/**
	 * Example: an album at "/local/image/5" becomes "/filter/team/{/local/image/5}". A new loader
	 * (128-entry cache) and window (24-entry cache) replace the old ones and become the renderer's
	 * model. They are not resumed here; onResume does that.
	 */
	private void onAlbumDataChanged() {
		mMediaSet = mActivity.getDataManager().getMediaSet("/filter/team/{" + mMediaSet.getPath() + "}");

		int dataLoadCacheSize = 128;
		int slidingWindowCacheSize = 24;

		AbstractDataLoader mDataLoader = new AlbumDataLoader(mActivity, mMediaSet, dataLoadCacheSize);
		mDataLoader.addLoadingListener(mActivity, new MyLoadingListener());
		mSlidingWindow = new AlbumSlidingWindow(mActivity, mDataLoader, slidingWindowCacheSize, 1);
		mSlidingWindow.setListener(new SlidingWindowListener());
		mSlotView.getSlotRenderer().setModel(mSlidingWindow);
		updateExpandButtonStatus();
	}

	private class PhotoBoardRootPane extends GLRootPane {
		public PhotoBoardRootPane(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			if (mInstantTool != null) {
				mInstantTool.layout(left, top, right, bottom);
			}
			if (mExpandBtn != null) {
				mExpandBtn.layout(0, 0, 0, 0);
			}
			super.onLayout(changed, left, top, right, bottom);
		}

		/**
		 * A down hides a shown instant tool. An up, cancel or second pointer turns flipping back
		 * on, which onLongTap switched off. The event is always passed on to the base pane.
		 */
		@Override
		protected boolean dispatchTouchEvent(MotionEvent event) {
			if (mInstantTool != null) {
				int actionId = event.getActionMasked();
				if (actionId == MotionEvent.ACTION_DOWN) {
					if (mInstantTool.isShown()) {
						mInstantTool.hide();
					}
				}
				if (actionId == MotionEvent.ACTION_UP || actionId == MotionEvent.ACTION_CANCEL || actionId == MotionEvent.ACTION_POINTER_DOWN) {
					((GLRootViewFlip) getGLRoot()).setFlipEnable(true);
				}
			}
			return super.dispatchTouchEvent(event);
		}
	}

	/**
	 * Builds the root pane, the selection manager and executor, the slot view with its renderer
	 * and listeners, the three-button instant tool, the secret-area button, the expand button and
	 * the flip paper.
	 */
	private void initializeViews() {
		mRootPane = new PhotoBoardRootPane(mActivity.getAndroidContext());
		mRootPane.removeAllComponents();
		mSelectionManager = new SelectionManager(mActivity, false);
		mMenuExecutor = new TaskExecutor(mActivity, mSelectionManager);

		mSlotView = new PhotoBoardSlotView(mActivity, Config.SpecConfig.get(mActivity).mPhotoBoardSpec);

		mSlotView.setFlipEnabled(false);
		AbstractSlotRenderer slotRenderer = new PhotoBoardSlotRenderer(mActivity, mSlotView);
		mSlotView.setSlotRenderer(slotRenderer);
		mSlotView.setListener(new GLSlotView.SimpleListener() {
			@Override
			public void onDown(int index) {
			}
			@Override
			public void onUp(boolean followedByLongPress) {
			}

			// The team button's hit box sits at the slot's bottom-left: the button's width plus
			// left margin by its height plus bottom margin. Example: slot (0,400)-(300,700) and a
			// 60x40 button with 10-pixel margins give (0,650)-(70,700). Touch y gets scrollY added
			// to reach layout coordinates, so a tap at y 350 with scrollY 320 lands at 670,
			// inside.
			@Override
			public void onSingleTapUp(int index, MotionEvent e) {
				AlbumSlidingWindow.AlbumEntry entry = (AlbumSlidingWindow.AlbumEntry) mSlidingWindow.get(index);
				if (entry != null && entry.teamButton != null) {
					// tap inside the team button area at the bottom-left of the slot opens the team
					GLButton teamButton = entry.teamButton;
					int teamRangeHeight = teamButton.getHeight() + teamButton.getMargins().bottom;
					int teamRengeWidth = teamButton.getWidth() + teamButton.getMargins().left;
					Rect rect = new Rect();
					mSlotView.getLayout().getFullSlotRect(index, rect);
					rect.set(rect.left, rect.bottom - teamRangeHeight, rect.left + teamRengeWidth, rect.bottom);
					int x = Math.round(e.getX());
					int y = Math.round(e.getY()) + mSlotView.getScrollY();
					if (rect.contains(x, y)) {
						Log.i(TAG, "onSingleTapUp teambutton");
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PICK_TEAM, index, 0),180);
						return;
					}
				}
				PhotoBoardPage.this.onSingleTapUp(index);
			}

			@Override
			public void onLongTap(int slotIndex,MotionEvent event) {
				Log.e(TAG, "onLongTap");
				AlbumSlidingWindow.AlbumEntry entry = (AlbumSlidingWindow.AlbumEntry) mSlidingWindow.get(slotIndex);
				if (entry != null) {
					MediaItem item = (MediaItem) entry.item;
					if (item != null) {
						if (mInstantTool != null) {
							boolean result = ((GLRootViewFlip) mActivity.getGLRootView()).setFlipEnable(false);
							if (result) {
								mRootPane.setMotionTarget(mInstantTool);
								mInstantTool.setCenterPointAndInitBox((int)event.getX(),(int)event.getY());
								mInstantTool.setCurrentItem(slotIndex, item);
								updateInstantToolButtomStatus(item);
								mInstantTool.startShowAnimation();
				            }
            			}

            		}
        		}
			}
		});

		mRootPane.setSlotView(mSlotView);
		mSlotView.createScrollBar(mRootPane);
		mSlotView.getScrollBar().setTextVisible(true);
		mSlotView.initBar(mRootPane);

		// Button ids 0, 1 and 2 are the team, encrypt and share buttons, here and in
		// onItemSelected and updateInstantToolButtomStatus.
		InstantTool.InstantToolButtonListener buttonListener = new InstantTool.InstantToolButtonListener() {
			@Override
			public void onInitButton(int id, GLButton button) {
				switch (id) {
				case 0:
					button.setIconResource(R.drawable.icon_team_build_n);
					button.setIconPressedRsource(R.drawable.icon_team_build_s);
					break;
				case 1:
					button.setIconResource(R.drawable.icon_card_lock_n);
					button.setIconPressedRsource(R.drawable.icon_card_lock_s);
					break;
				case 2:
					button.setIconDrawableResource(R.drawable.send);
					button.setIconPressedDrawableResource(R.drawable.send);
					break;
				}
			}

			@Override
			public void onItemSelected(int id, GLButton button, int slotIndex, MediaItem item) {
				if(item != null){
					DataManager manager = mActivity.getDataManager();
					switch (id) {
					case 0:
						((PhotoBoardSlotRenderer) mSlotView.getSlotRenderer()).setShowItemAnim(true);
						if (item.isTeamItem()) {
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PICK_TEAM, slotIndex, 0), 180);
						} else {
							// autoBuildTeam returns null when no team is built; otherwise the list
							// and its first path go to modifyTeam, and notifyChange makes the
							// loaders reload.
							ArrayList<Path> items = ((FilterTeamSet) mMediaSet).autoBuildTeam(slotIndex);
							if (items != null) {
								AlbumApp.app.getLocalMediaProvider().modifyTeam(items, items.get(0), 0);
								AlbumApp.app.getLocalMediaProvider().notifyChange();

								// The dialog appears after each build until the user taps its
								// right button, which stores the flag; after that only the toast
								// is shown.
								if (AlbumApp.app.getSharedPreferencesConfig().isShowTeamDialog()) {
									ToastUtil.show(R.string.team_build);
								} else {
									String content = "分组创建成功！\n您可以点击相片左下角图标对分组进行管理。";
									String leftButtonText = "我知道了";
									String rightButtonText = "不再提示";
									showTeamDialog(content, leftButtonText, rightButtonText);
								}
							}
						}
						break;
					case 1:
						// Selection is cleared and only this item toggled, so the encrypt action
						// applies to this one item.
						mSelectionManager.deSelectAll(true);
						mSelectionManager.toggle(item.getPath());
						mMenuExecutor.onMenuClicked(R.id.action_put_to_secret, null, progressListener);
						break;
					case 2:
						// Shares the item with ACTION_SEND, taking the MIME type from its media
						// type and the stream from its content URI, through a chooser.
						int type = manager.getMediaType(item.getPath());

						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType(TaskExecutor.getMimeType(type));
						intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
						intent.putExtra(Intent.EXTRA_STREAM, manager.getContentUri(item.getPath()));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(Intent.createChooser(intent, mActivity.getResources().getText(R.string.share)));
						break;
					}
				}
			}
		};
		// Three buttons, matching ids 0 to 2 in buttonListener.
		mInstantTool = new InstantTool(mActivity, 3, buttonListener);
		mInstantTool.hide();
		mRootPane.addComponent(mInstantTool);

		mSlotView.getBarView().getRightButton().setListener(new GLView.onTouchListener() {
			@Override
			public void onSingleTapUp(MotionEvent e) {
				if (mIsActive) {
					Rect btnRect = mSlotView.getBarView().getRightButton().bounds();
					// The reveal starts from the button's center. Example: bounds
					// (600,20)-(680,100) give {640, 60}.
					int[] startingLocation = { btnRect.left + btnRect.width() / 2, btnRect.bottom - btnRect.height() / 2 };
					Intent intent = new Intent(mActivity, UnlockSecretActivity.class);
					intent.putExtra("reveal_start_location", startingLocation);
					mActivity.startActivity(intent);
					// Zero animations turn off the default activity transition.
					mActivity.overridePendingTransition(0, 0);
				}
			}
		});

		addExpandButton();

		mFlipPaper = new FlipPaper(false, true, mSlotView, new PaperTextureAdapter(1));
		mFlipPaper.getAdapter().onSizeChanged(1);
	}

	/**
	 * Only button 0 depends on the item: a team item gets the manage icon and label, any other the
	 * auto-group icon and label.
	 */
	private void updateInstantToolButtomStatus(MediaItem item){
		for (int i = 0; i < mInstantTool.size(); i++) {
			GLButton button = mInstantTool.getButtonById(i);
			switch (i) {
			case 0:{
				if(item != null && item.isTeamItem()){
					button.setIconResource(R.drawable.icon_team_modify_n);
					button.setIconPressedRsource(R.drawable.icon_team_modify_n);
					button.setText("管理");
				} else {
					button.setIconResource(R.drawable.icon_team_build_n);
					button.setIconPressedRsource(R.drawable.icon_team_build_s);
					button.setText("自动分组");
				}
			}; break;
			case 1:
				button.setText("加密");
				break;
			case 2:
				button.setText("分享");
				break;
			}
		}

	}

	/**
	 * Sits at the bottom right with 30-pixel margins. A tap records the first visible item,
	 * toggles team expansion, tells the provider so the data reloads, and swaps the icon.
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
				if (mMediaSet != null) {
					mExpandPath = mSlidingWindow.get(mSlotView.getVisibleStart()).item.getPath();
					((FilterTeamSet)mMediaSet).changeExpand();
					AlbumApp.app.getLocalMediaProvider().notifyChange();
					updateExpandButtonStatus();
				}
			}
		});
	}

	/**
	 * Picks shrink icons when teams are expanded and expand icons when collapsed; it does nothing
	 * before both the set and the button exist.
	 */
	private void updateExpandButtonStatus() {
		if (mMediaSet != null && mExpandBtn != null) {
			boolean isExpand = ((FilterTeamSet) mMediaSet).isTeamExpand();
			if (isExpand) {
				mExpandBtn.setIconResource(R.drawable.icon_team_shrink_n);
				mExpandBtn.setIconPressedRsource(R.drawable.icon_team_shrink_s);
			} else {
				mExpandBtn.setIconResource(R.drawable.icon_team_expand_n);
				mExpandBtn.setIconPressedRsource(R.drawable.icon_team_expand_s);
			}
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

	@Override
	protected void onStateResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_DO_ANIMATION:
			mRootPane.getSlotView().startRisingAnimation();
			break;
		case PHOTO_CARD_RETURN:
			Log.i(TAG, "PHOTO_CARD_RETURN");
			int index = data.getIntExtra(KEY_SET_CENTER,0);
			if(index < mSlotView.getVisibleStart() || index > mSlotView.getVisibleEnd()){
				mSlotView.setCenterIndex(index);
			}
			break;
		}
	}

	@Override
	public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
		if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
			Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName()) + " result=" + resultCode);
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
	 * Returns the current window's loader, which changes each time onAlbumDataChanged rebuilds the
	 * window.
	 */
	public AbstractDataLoader getDataLoader() {
		return mSlidingWindow.getDataLoader();
	}

	/**
	 * The right button stores that the dialog was shown, so later team builds only show a toast;
	 * the left button just dismisses it.
	 */
	private void showTeamDialog(String content, String lefiButtonText, String rightButtonText) {
		final MyDialog dialog = new MyDialog(mActivity, R.style.MyDialog);
		dialog.setTitleText(mActivity.getResources().getText(R.string.comfirmation).toString());
		dialog.setContent(content);

		dialog.setButtonClickListener(new MyDialog.OnButtonClickListener() {
			@Override
			public void onRightButtonClick() {
				AlbumApp.app.getSharedPreferencesConfig().setTeamDialogShowed();
				dialog.dismiss();
			}

			@Override
			public void onLeftButtonClick() {
				dialog.dismiss();
			}
		});

		dialog.setLeftButtonText(lefiButtonText);
		dialog.setRightButtonText(rightButtonText);
		dialog.show();
	}
}
