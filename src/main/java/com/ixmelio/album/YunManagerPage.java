/*
 * Shows an album in a GL slot grid that stays in selection mode, so the user can remove the
 * selected items or open an upload picker. onCreate builds the views first and then looks up the
 * album. When the album is found, a data loader feeds a sliding window, the slot renderer draws
 * from that window, and window listeners keep the slot count current. onResume installs the root
 * pane and resumes the window and loader. It requests a media-set sync until one succeeds and
 * starts a network sync task whose listener builds the album later if it was missing. Two loading
 * bits track reload and sync.
 */
package com.ixmelio.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.GLRoot;
import com.anodrid.flip.FlipPaper;
import com.anodrid.flip.FlipPaperOwner;
import com.baidu.mobstat.StatService;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.common.Utils;
import com.ixmelio.album.data.MediaObject;
import com.ixmelio.album.data.MediaSet;
import com.ixmelio.album.data.Path;
import com.ixmelio.album.ui.AbstractDataLoader;
import com.ixmelio.album.ui.AbstractSlidingWindow;
import com.ixmelio.album.ui.AbstractSlotRenderer;
import com.ixmelio.album.ui.AlbumDataLoader;
import com.ixmelio.album.ui.GLSlotView;
import com.ixmelio.album.ui.SelectionManager;
import com.ixmelio.album.ui.TaskExecutor;
import com.ixmelio.album.ui.TitleBarView;
import com.ixmelio.album.ui.YunManagerSlidingWindow;
import com.ixmelio.album.ui.YunManagerSlotRenderer;
import com.ixmelio.album.ui.YunManagerSlotView;
import com.ixmelio.album.util.Future;
import com.ixmelio.album.util.GalleryUtils;
import com.ixmelio.kuaipan.api.KuaipanHelper;
import com.ixmelio.kuaipan.data.KuaipanContext;

public class YunManagerPage extends ActivityState implements MediaSet.SyncListener,
		SelectionManager.SelectionListener, View.OnClickListener, FlipPaperOwner {
	public static final String KEY_MEDIA_PATH = "media-path";
	public static final String KEY_MEDIA_CLICK_PATH = "media-click_path";
	public static final String KEY_MEDIA_TEAMRANGE = "media-team-range";

	private static final int REQUEST_DO_ANIMATION = 1;
	private static final int BIT_LOADING_RELOAD = 1;
	private static final int BIT_LOADING_SYNC = 2;
	/**
	 * True between onResume and onPause; the empty-album toast and the sync-failure warning only
	 * fire while it is set.
	 */
	private boolean mIsActive = false;
	private static final String TAG = "YunManagerPage";
	private YunManagerSlotView mSlotView;
	private AbstractSlidingWindow mSlidingWindow;
	private GLRootPane mRootPane;
	private MediaSet mMediaSet;
	/**
	 * Pending media-set sync started in onResume; onPause cancels it and drops the reference so it
	 * is not cancelled twice.
	 */
	private Future<Integer> mSyncTask = null;
	/**
	 * Bit set made of BIT_LOADING_RELOAD and BIT_LOADING_SYNC; loading counts as done only when it
	 * returns to zero.
	 */
	private int mLoadingBits = 0;
	/**
	 * Set only by a successful onSyncDone, after which onResume stops requesting media-set syncs.
	 */
	private boolean mInitialSynced = false;
	private Handler mHandler;
	private KuaipanHelper kuaipanHelper;
	private View mBottomBarView, mProgress;
	private Button mAddButn, mRemoveBtn;
	protected SelectionManager mSelectionManager;
	private TaskExecutor mMenuExecutor;
	/**
	 * Both listeners hide the progress view and clear the selection when their task completes;
	 * only the sync one reacts to progress updates.
	 */
	private TaskExecutor.ProgressListener syncProgressListener, deleteProgressListener;

	@Override
	public void onBackPressed() {
		// Selection mode is entered in initializeViews and never left on its own, so back first
		// leaves it before the state is popped.
		if (mSelectionManager.inSelectionMode()) {
			mSelectionManager.leaveSelectionMode();
		}
		super.onBackPressed();
	}

	public void onSingleTapUp(int slotIndex) {
		// The loader returns null for slots whose item is not loaded yet; such taps are ignored.
		MediaObject item = mSlidingWindow.getDataLoader().get(slotIndex);
		if (item != null) {
			// The page is always in selection mode, so a tap toggles the item instead of opening
			// it.
			mSelectionManager.toggle(item.getPath());
			mSlotView.invalidate();
		}
	}

	private void onDown(int index) {
		((AbstractSlotRenderer) mSlotView.getSlotRenderer())
				.setPressedIndex(index);
	}

	private void onUp(boolean followedByLongPress) {
		if (followedByLongPress) {
			// Avoid showing press-up animations for long-press.
			((AbstractSlotRenderer) mSlotView.getSlotRenderer())
					.setPressedIndex(-1);
		} else {
			((AbstractSlotRenderer) mSlotView.getSlotRenderer()).setPressedUp();
		}
	}

	@Override
	public void onCreate(Bundle data, Bundle restoreState) {
		mHandler = new Handler();
		kuaipanHelper = KuaipanContext.getInstance();

		// Views must exist first, because building the album wires the new sliding window into
		// mSlotView's renderer and hands the album to mSelectionManager.
		initializeViews();
		initializeDataSource(data);

		syncProgressListener = new TaskExecutor.ProgressListener() {

			@Override
			public void onProgressUpdate(int index) {
				// onResume skips resuming when no album was found, so each progress update retries
				// the lookup and resumes the newly built window and loader itself.
				if (mMediaSet == null) {
					initMediaSet();
					if (null != mSlidingWindow) {
						mSlidingWindow.resume();
						mSlidingWindow.getDataLoader().resume();
					}
				}
				mSlotView.invalidate();
			}

			@Override
			public void onProgressComplete(int result) {
				Log.i(TAG, "同步成功");
				if (mMediaSet == null) {
					initMediaSet();
					if (null != mSlidingWindow) {
						mSlidingWindow.resume();
						mSlidingWindow.getDataLoader().resume();
					}
				}

				mProgress.setVisibility(View.GONE);
				mSlotView.invalidate();
				// UI 取消操作
				mSelectionManager.deSelectAll(false);
			}

			@Override
			public void onConfirmDialogShown() {
			}

			@Override
			public void onConfirmDialogDismissed(boolean confirmed) {
			}

		};

		deleteProgressListener = new TaskExecutor.ProgressListener() {
			@Override
			public void onProgressUpdate(int index) {
			}

			@Override
			public void onProgressComplete(int result) {
				Log.i(TAG, "移除成功");

				mProgress.setVisibility(View.GONE);
				mSlotView.invalidate();
				// UI 取消操作
				mSelectionManager.deSelectAll(false);
			}

			@Override
			public void onConfirmDialogShown() {
			}

			@Override
			public void onConfirmDialogDismissed(boolean confirmed) {
			}

		};
	}

	@Override
	protected boolean onCreateActionBar(Menu menu) {
		return true;
	}

	/**
	 * Toast rule, for example: bits 3 with sync cleared become 1, so nothing happens; clearing
	 * reload then gives 0, and the toast appears if the page is active, the loader is empty and
	 * more than one state is stacked.
	 */
	private void clearLoadingBit(int loadingBit) {
		mLoadingBits &= ~loadingBit;
		if (mLoadingBits == 0 && mIsActive) {
			if (mSlidingWindow.getDataLoader().size() == 0
					&& mActivity.getStateManager().getStateCount() > 1) {
				Toast.makeText(mActivity, R.string.empty_album,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void setLoadingBit(int loadingBit) {
		mLoadingBits |= loadingBit;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		mIsActive = false;
		// mSlidingWindow is only created once an album is found, so this check also skips pausing
		// when there is no album.
		if (null != mSlidingWindow) {
			mSlidingWindow.pause();
			mSlidingWindow.getDataLoader().pause();
			mRootPane.getEyePosition().pause();
			if (mSyncTask != null) {
				mSyncTask.cancel();
				mSyncTask = null;
				clearLoadingBit(BIT_LOADING_SYNC);
			}
		}
		// Paired with onPageStart in onResume so the statistics service times this page.
		StatService.onPageEnd(mActivity, "YunManagerPage");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		mIsActive = true;
		mActivity.getGLController().getGLRoot().setContentPane(mRootPane);
		// Reload counts as pending until the loader's listener reports finished; resuming with no
		// album leaves this bit set.
		setLoadingBit(BIT_LOADING_RELOAD);
		if (null != mSlidingWindow) {
			mSlidingWindow.resume();
			mSlidingWindow.getDataLoader().resume();
			mRootPane.getEyePosition().resume();
			if (!mInitialSynced) {
				setLoadingBit(BIT_LOADING_SYNC);
				// Requested again on every resume until a sync succeeds; onSyncDone clears the
				// sync bit.
				mSyncTask = mMediaSet.requestSync(this);
			}
		}
		// Runs on every resume, even with no album, and shows the progress view until
		// syncProgressListener completes.
		syncHomeMsg();
		StatService.onPageStart(mActivity, "YunManagerPage");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSlidingWindow != null && mSlidingWindow.getDataLoader() != null) {
			// The bar and progress views were added to the activity's content, so they are removed
			// here to keep them off later states.
			mSlidingWindow.getDataLoader().removeDataListener(mActivity);
		}
		((ViewGroup) mBottomBarView.getParent()).removeView(mBottomBarView);
		((ViewGroup) mProgress.getParent()).removeView(mProgress);
	}

	private void initializeDataSource(Bundle data) {
		initMediaSet();
	}

	private void initMediaSet() {
		// Scans the sub-albums for the literal name; if several match, the last one wins, and the
		// field is never reset to null here.
		MediaSet root = mActivity.getDataManager().getMediaSet("/local/image");
		root.reload();
		if (root.getSubMediaSetCount() > 0) {
			for (int i = 0; i < root.getSubMediaSetCount(); i++) {
				Log.i(TAG, "album name : " + root.getSubMediaSet(i).getName());
				if ("kuaipan".equals(root.getSubMediaSet(i).getName())) {
					mMediaSet = root.getSubMediaSet(i);
				}
			}
		}
		if (null == mMediaSet) {
			Log.e(TAG, "mMediaSet null");
		} else {
			mMediaSet.reload();
			// Only reached with a non-null album, so a new loader and window are built whenever
			// the lookup succeeds.
			onAlbumDataChanged();
		}
	}

	private void onAlbumDataChanged() {
		mSelectionManager.setSourceMediaSet(mMediaSet);
		// The loader caches up to 255 items and the window holds 96 slots drawn from it.
		int dataLoadCacheSize = 255;
		int slidingWindowCacheSize = 96;
		AbstractDataLoader mDataLoader = new AlbumDataLoader(mActivity,
				mMediaSet, dataLoadCacheSize);
		// Loader start and finish events set and clear BIT_LOADING_RELOAD through
		// MyLoadingListener.
		mDataLoader.addLoadingListener(mActivity, new MyLoadingListener());
		mSlidingWindow = new YunManagerSlidingWindow(mActivity, mDataLoader,
				slidingWindowCacheSize);
		// SWListener pushes size and content changes into mSlotView.
		mSlidingWindow.setListener(new SWListener());
		Log.i(TAG, "mSlidingWindow size: " + mSlidingWindow.size());
		((AbstractSlotRenderer) mSlotView.getSlotRenderer())
				.setModel(mSlidingWindow);
	}

	private void initializeViews() {
		LayoutInflater inflator = LayoutInflater.from(mActivity);

		// The selection bar is added over the activity's content at the bottom, outside the GL
		// pane.
		mBottomBarView = inflator.inflate(R.layout.selection_bar, null);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.BOTTOM;
		mActivity.addContentView(mBottomBarView, p);
		mAddButn = (Button) mBottomBarView.findViewById(R.id.btn_right);
		mAddButn.setText(R.string.add);
		mAddButn.setOnClickListener(this);

		mRemoveBtn = (Button) mBottomBarView.findViewById(R.id.btn_left);
		mRemoveBtn.setText(R.string.remove);
		mRemoveBtn.setOnClickListener(this);

		mRootPane = new YunRootPane(mActivity);
		mSelectionManager = new SelectionManager(mActivity, false);
		mSelectionManager.setSelectionListener(this);
		// Keeps selection mode on when the count drops to zero, so taps keep toggling.
		mSelectionManager.setAutoLeaveSelectionMode(false);
		mSelectionManager.enterSelectionMode();
		mMenuExecutor = new TaskExecutor(mActivity, mSelectionManager);
		// 操作完成后不退出编辑模式
		mMenuExecutor.setIsleaveSelectionModeOnComplete(false);

		mSlotView = new YunManagerSlotView(mActivity,
				Config.SpecConfig.get(mActivity).mYunManagerSpec);
		YunManagerSlotRenderer slotRenderer = new YunManagerSlotRenderer(
				mActivity, mSlotView);
		slotRenderer.setSelectionManager(mSelectionManager);
		mSlotView.setSlotRenderer(slotRenderer);

		mSlotView.setListener(new GLSlotView.SimpleListener() {
			@Override
			public void onDown(int index) {
				YunManagerPage.this.onDown(index);
			}

			@Override
			public void onUp(boolean followedByLongPress) {
				YunManagerPage.this.onUp(followedByLongPress);
			}

			@Override
			public void onSingleTapUp(int slotIndex) {
				YunManagerPage.this.onSingleTapUp(slotIndex);
			}
		});

		mRootPane.setSlotView(mSlotView);
		mSlotView.initBar(mRootPane);

		mProgress = inflator.inflate(R.layout.progress, null);
		mActivity.addContentView(mProgress, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// Hidden until a sync or delete starts; the matching progress listener hides it again.
		mProgress.setVisibility(View.GONE);
	}

	@Override
	protected void onStateResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_DO_ANIMATION: {
			// Only REQUEST_DO_ANIMATION has an effect; other request codes are ignored.
			mRootPane.getSlotView().startRisingAnimation();
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onSyncDone(MediaSet mediaSet, final int resultCode) {
		// 2: sync failed
		if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
			// The album name is masked before it is logged.
			Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName())
					+ " result=" + resultCode);
		}

		// The result arrives from the sync task, so state changes move to the UI thread and hold
		// the GL render lock while the loading bits and the synced flag change.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GLRoot root = mActivity.getGLController().getGLRoot();
				root.lockRenderThread();
				try {
					// 0: sync succeeded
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

	@Override
	public void onSelectionModeChange(int mode) {
		switch (mode) {
		default:
			break;
		}
	}

	@Override
	public void onSelectionChange(Path path, boolean selected) {
		// Posted to the handler created in onCreate, so the button text is updated on that
		// thread's looper.
		mHandler.post(new Runnable() {
			public void run() {
				updateBarView();
			}
		});
	}

	public void updateBarView() {
		String mLeftText = mActivity.getResources()
				.getString(R.string.remove);
		// The label is the base remove text or that text with the count appended, for example
		// three selected items give the base label plus "(3)".
		if (mSelectionManager.getSelectedCount() == 0) {
			mLeftText = mActivity.getResources().getString(R.string.remove);
		} else {
			mLeftText += "(" + mSelectionManager.getSelectedCount() + ")";
		}
		mRemoveBtn.setText(mLeftText);
	}

	@Override
	public void onSelectionDeleteAll() {
		updateBarView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// An empty selection does nothing; otherwise the progress view stays up until
			// deleteProgressListener completes.
			if (mSelectionManager.getSelectedCount() > 0) {
				mProgress.setVisibility(View.VISIBLE);

				mMenuExecutor.onMenuClicked(R.id.action_yun_delete,
						deleteProgressListener, false, false);
			}
			break;
		case R.id.btn_right:
			Bundle data = new Bundle();
			// Opens the selection page in upload mode as a new state above this one.
			data.putInt(SelectionPage.KEY_SELECTION_TYPE, SelectionPage.TYPE_UPLOAD);
			mActivity.getStateManager().startState(SelectionPage.class, data);
			break;
		default:
			break;
		}
	}

	@Override
	public FlipPaper getFlipPaper() {
		return null;
	}

	@Override
	public void clearTextures() {
	}

	private class MyLoadingListener implements LoadingListener {

		@Override
		public void onLoadingStarted() {
			// Together with onLoadingFinished, lets clearLoadingBit decide when reload is done.
			YunManagerPage.this.setLoadingBit(BIT_LOADING_RELOAD);
		}

		@Override
		public void onLoadingFinished() {
			YunManagerPage.this.clearLoadingBit(BIT_LOADING_RELOAD);
		}

	}

	public class SWListener implements AbstractSlidingWindow.Listener {

		@Override
		public void onSizeChanged(int size) {
			// A new size resizes the grid; a content change only redraws it.
			mSlotView.setSlotCount(size);
			mSlotView.invalidate();
		}

		@Override
		public void onContentChanged() {
			mSlotView.invalidate();
		}

	}

	private void syncHomeMsg() {
		// The net sync reports to syncProgressListener, which is also where a missing album gets
		// built.
		mMenuExecutor.startNetAction(R.id.action_sync, null,
				syncProgressListener, false, false);
		mProgress.setVisibility(View.VISIBLE);
	}

	private class YunRootPane extends GLRootPane {
		public YunRootPane(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			// The eye position is reset on each layout before the children are placed.
			mEyePosition.resetPosition();

			int slotViewTop = top;
			// The slot view ends at the pane's bottom, so a docked bar above it takes its height
			// from the slot view.
			int slotViewBottom = bottom - top;
			int slotViewRight = right - left;
			int action_bar_height = 0;

			if (mBarView != null) {
				action_bar_height = mBarView.getSpec().height;
				// show style 2: floating bar over the slot view
				if (mBarView.getShowStyle() == TitleBarView.STYLE_FLOW) {
					slotViewTop = 0;
				} else {
					slotViewTop = action_bar_height;
				}
			}
			// For example, top 0, bottom 800 and a 60 px docked bar lay the slot view out from 60
			// to 800.
			YunManagerPage.this.mSlotView.layout(0, slotViewTop, slotViewRight, slotViewBottom);
			if (mBarView != null) {
				mBarView.layout(0, 0, slotViewRight, action_bar_height);
			}
			// The listener layer covers the whole pane regardless of the bar.
			if (mListener != null)
				mListener.layout(0, 0, right, bottom);
			// The viewpoint is centred on the pane, offset by mX and mY, at depth mZ.
			GalleryUtils.setViewPointMatrix(mMatrix, getWidth() / 2 + mX,
					getHeight() / 2 + mY, mZ);
		}

		@Override
		protected void render(GLCanvas canvas) {
			super.render(canvas);
		}
	}
}
