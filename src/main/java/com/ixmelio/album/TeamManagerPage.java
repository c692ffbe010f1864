/*
 * Lets the user pick photos from a media set, starting at a clicked item, to regroup them or
 * remove that item's team. Views are built first, because loading the data source sets the team
 * id, the sliding-window model and the start index on the slot renderer. Each tap toggles a slot
 * index in a SparseArray that the renderer shares, and the right button's label shows the count.
 * Two loading bits, one for the loader's reload and one for the media set's sync, must both clear
 * before the empty-album check runs. The bottom buttons delete the team or regroup the selection,
 * then leave the page.
 */
package com.ixmelio.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.andorid.gallery3d.glrender.GLRoot;
import com.anodrid.flip.FlipPaper;
import com.anodrid.flip.FlipPaperOwner;
import com.baidu.mobstat.StatService;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.common.Utils;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.data.MediaObject;
import com.ixmelio.album.data.MediaSet;
import com.ixmelio.album.data.Path;
import com.ixmelio.album.ui.AbstractDataLoader;
import com.ixmelio.album.ui.AbstractSlidingWindow;
import com.ixmelio.album.ui.AlbumDataLoader;
import com.ixmelio.album.ui.GLSlotView;
import com.ixmelio.album.ui.SelectionManager;
import com.ixmelio.album.ui.TeamManagerSlidingWindow;
import com.ixmelio.album.ui.TeamManagerSlotRenderer;
import com.ixmelio.album.ui.TeamManagerSlotView;
import com.ixmelio.album.ui.TitleBarView;
import com.ixmelio.album.util.Future;
import com.ixmelio.album.util.GalleryUtils;
import com.ixmelio.album.util.ToastUtil;

import java.util.ArrayList;

public class TeamManagerPage extends ActivityState implements MediaSet.SyncListener,
		SelectionManager.SelectionListener, View.OnClickListener, FlipPaperOwner {
	private static final String TAG = "SelectionPage";

	public static final String KEY_MEDIA_PATH = "media-path";
	public static final String KEY_MEDIA_TEAMRANGE = "media-team-range";
	public static final String KEY_MEDIA_CLICK_PATH = "media-click_path";

	private static final int REQUEST_DO_ANIMATION = 1;

	private static final int BIT_LOADING_RELOAD = 1;
	private static final int BIT_LOADING_SYNC = 2;

	private boolean mIsActive = false;

	private String mMediaPathString;
	private TeamManagerSlotView mSlotView;
	private AbstractSlidingWindow mSlidingWindow;
	private GLRootPane mRootPane;
	private Path mMediaSetPath;
	private int mOpenPosition;
	private SparseArray<Path> mSelectionPaths;

	private MediaSet mMediaSet;
	private View mBottomBarView;
	private Button mModifyButn;
	private Button mDeleteBtn;
	private Handler mHandler;
	private Future<Integer> mSyncTask = null;
	private int mLoadingBits = 0;
	private boolean mInitialSynced = false;

	private int mTeamId;

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Toggles the tapped slot. An unselected index gets the item's path and a selected one is
	 * removed, so selected=true is reported only when the slot had no path before. Slots whose
	 * item is not loaded yet are ignored.
	 */
	public void onSingleTapUp(int slotIndex) {
		MediaObject item = mSlidingWindow.getDataLoader().get(slotIndex);
		if (item == null)
			return;
		Path itemPath = mSelectionPaths.get(slotIndex, null);

		if (itemPath == null) {
			mSelectionPaths.put(slotIndex, item.getPath());
		} else {
			mSelectionPaths.delete(slotIndex);
		}
		onSelectionChange(item.getPath(), itemPath == null);

		// The renderer holds the same SparseArray, so a redraw is enough to show the new check
		// state.
		mSlotView.invalidate();

	}

	private void onDown(int index) {
		mSlotView.getSlotRenderer()
				.setPressedIndex(index);
	}

	private void onUp(boolean followedByLongPress) {
		if (followedByLongPress) {
			// Avoid showing press-up animations for long-press.
			mSlotView.getSlotRenderer()
					.setPressedIndex(-1);
		} else {
			mSlotView.getSlotRenderer()
					.setPressedUp();
		}
	}

	@Override
	public void onCreate(Bundle data, Bundle restoreState) {

		// The handler is bound to the thread running onCreate; onSelectionChange posts bar updates
		// through it.
		mHandler = new Handler();
		// Views must exist first, because initializeDataSource configures mSlotView's renderer and
		// sets its model.
		initializeViews();
		initializeDataSource(data);

	}

	@Override
	protected boolean onCreateActionBar(Menu menu) {
		return true;
	}

	/**
	 * Clears one bit, and only when none remain and the page is active does it check for an empty
	 * result. For example, with both bits set (3), a finished sync leaves 1 and nothing happens.
	 * The later reload finish leaves 0, and the toast shows if the loader holds no items and
	 * another state sits below this one.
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
		mIsActive = false;
		mSlidingWindow.pause();
		mSlidingWindow.getDataLoader().pause();
		mRootPane.getEyePosition().pause();
		// The cancelled task is dropped and its bit is cleared here. mInitialSynced stays false,
		// so onResume requests the sync again.
		if (mSyncTask != null) {
			mSyncTask.cancel();
			mSyncTask = null;
			clearLoadingBit(BIT_LOADING_SYNC);
		}
		StatService.onPageEnd(mActivity, "SelectionPage");
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsActive = true;
		// The root pane is made the GL content pane on every resume.
		mActivity.getGLController().getGLRoot().setContentPane(mRootPane);
		// Set before the loader resumes, so the reload counts as pending until MyLoadingListener
		// reports it finished.
		setLoadingBit(BIT_LOADING_RELOAD);
		mSlidingWindow.resume();
		mSlidingWindow.getDataLoader().resume();
		mRootPane.getEyePosition().resume();
		// The sync is requested on each resume until one reports success.
		if (!mInitialSynced) {
			setLoadingBit(BIT_LOADING_SYNC);
			mSyncTask = mMediaSet.requestSync(this);
		}
		StatService.onPageStart(mActivity, "TeamPage");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the loader from the activity, then removes the bottom bar, which
		// initializeViews added straight to the activity's content.
		if (mSlidingWindow.getDataLoader() != null)
			mSlidingWindow.getDataLoader().removeDataListener(mActivity);
		((ViewGroup) mBottomBarView.getParent()).removeView(mBottomBarView);
	}

	private void initializeDataSource(Bundle data) {
		// The bundle must carry both KEY_MEDIA_PATH and KEY_MEDIA_CLICK_PATH.
		mMediaPathString = data.getString(KEY_MEDIA_PATH);
		mMediaSet = mActivity.getDataManager().getMediaSet(mMediaPathString);
		String clickPath = data.getString(KEY_MEDIA_CLICK_PATH);
		Log.i(TAG, "clickPath : " + clickPath);
		// The clicked item's position becomes the slot view's start index in onAlbumDataChanged.
		mOpenPosition = mMediaSet.getIndexOfItem(Path.fromString(clickPath), 0);
		// The clicked item's team id goes to the renderer and is the team the left button deletes.
		mTeamId = ((MediaItem) Path.fromString(clickPath).getObject())
				.getTeamId();
		((TeamManagerSlotRenderer) mSlotView.getSlotRenderer())
				.setTeamId(mTeamId);
		Log.i(TAG, "mTeamId : " + mTeamId);
		if (mMediaSet == null) {
			Log.e(TAG, "mMediaSet null");
		} else {
			onAlbumDataChanged();
		}

	}

	private void onAlbumDataChanged() {
		mMediaSetPath = mMediaSet.getPath();
		// The loader caches up to 255 items, and the sliding window built on it keeps 96 slots.
		int dataLoadCacheSize = 255;

		int slidingWindowCacheSize = 96;

		AbstractDataLoader mDataLoader = new AlbumDataLoader(mActivity,
				mMediaSet, dataLoadCacheSize);
		// Loader start and finish set and clear the RELOAD bit. The window listener keeps the slot
		// count in step with the window size.
		mDataLoader.addLoadingListener(mActivity, new MyLoadingListener());
		mSlidingWindow = new TeamManagerSlidingWindow(mActivity, mDataLoader,
				slidingWindowCacheSize);
		mSlidingWindow.setListener(new SWListener());
		Log.i(TAG, "mSlidingWindow size: " + mSlidingWindow.size());
		mSlotView.getSlotRenderer()
				.setModel(mSlidingWindow);
		mSlotView.setStartIndex(mOpenPosition);
	}

	private void initializeViews() {
		// Inflated with no parent and laid over the GL content at full width, anchored to the
		// bottom.
		mBottomBarView = LayoutInflater.from(mActivity).inflate(
				R.layout.selection_bar, null);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.BOTTOM;
		mActivity.addContentView(mBottomBarView, p);

		// The right button regroups the selection and the left button deletes the team; both go to
		// onClick.
		mModifyButn = (Button) mBottomBarView.findViewById(R.id.btn_right);
		mModifyButn.setText(R.string.modify_team);
		mModifyButn.setOnClickListener(this);
		mDeleteBtn = (Button) mBottomBarView.findViewById(R.id.btn_left);
		mDeleteBtn.setText(R.string.delete_team);
		mDeleteBtn.setOnClickListener(this);
		mRootPane = new TeamRootPane(mActivity);
		mSelectionPaths = new SparseArray<Path>();

		mSlotView = new TeamManagerSlotView(mActivity,
				Config.SpecConfig.get(mActivity).mTeamManagerSpec);
		TeamManagerSlotRenderer slotRenderer = new TeamManagerSlotRenderer(
				mActivity, mSlotView);
		// The page and the renderer share this one map from slot index to path.
		slotRenderer.setSelectionPaths(mSelectionPaths);

		mSlotView.setSlotRenderer(slotRenderer);
		// Forwards press, release and tap events from the slot view to this page.
		mSlotView.setListener(new GLSlotView.SimpleListener() {
			public void onDown(int index) {
				TeamManagerPage.this.onDown(index);
			}

			@Override
			public void onUp(boolean followedByLongPress) {
				TeamManagerPage.this.onUp(followedByLongPress);
			}

			@Override
			public void onSingleTapUp(int slotIndex) {
				TeamManagerPage.this.onSingleTapUp(slotIndex);
			}
		});

		mRootPane.setSlotView(mSlotView);
		mSlotView.initBar(mRootPane);
	}

	@Override
	protected void onStateResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A REQUEST_DO_ANIMATION result plays the slot view's rising animation.
		case REQUEST_DO_ANIMATION: {
			mRootPane.getSlotView().startRisingAnimation();
		}
			break;
		}
	}

	@Override
	public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
		if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
			Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName())
					+ " result=" + resultCode);
		}
		// The result is applied on the UI thread while the GL render thread is locked, so loading
		// state does not change during a frame.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				GLRoot root = mActivity.getGLController().getGLRoot();
				root.lockRenderThread();
				try {
					// Only success marks the first sync as done; an error leaves it false, so the
					// next resume tries again.
					if (resultCode == MediaSet.SYNC_RESULT_SUCCESS) {
						mInitialSynced = true;
					}
					clearLoadingBit(BIT_LOADING_SYNC);
					if (resultCode == MediaSet.SYNC_RESULT_ERROR
							&& mIsActive) {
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
		case SelectionManager.ENTER_SELECTION_MODE: {
			break;
		}
		case SelectionManager.SELECT_ALL_MODE: {
			break;
		}
		}
	}

	@Override
	public void onSelectionChange(Path path, boolean selected) {
		// The bar text is changed later through the handler, not from within the caller.
		mHandler.post(new Runnable() {
			public void run() {
				updateBarView();
			}
		});
	}

	/**
	 * Puts the selected count after the modify label; three selections give the label followed by
	 * "(3)". With none selected, the button text is left as it is.
	 */
	public void updateBarView() {
		String modify = mActivity.getResources().getString(R.string.modify_team);
		if (mSelectionPaths.size() != 0) {
			modify = modify + "(" + mSelectionPaths.size() + ")";
			mModifyButn.setText(modify);
		}
	}

	public void onSelectionDeleteAll() {
		updateBarView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Deletes the clicked item's team. An exception is only printed, and the page is left
		// either way.
		case R.id.btn_left:
			try {
				AlbumApp.app.getLocalMediaProvider().deleteTeam(
						mTeamId);
				ToastUtil.show("分组已经去掉");
			} catch (Exception e) {
				e.printStackTrace();
			}
			onBackPressed();
			break;
		case R.id.btn_right:
			if (mSelectionPaths.size() > 0) {
				// SparseArray keys come back in ascending order, so data holds the selected slot
				// indices sorted. Slots tapped as 6, 4, 5 give [4, 5, 6], and paths follow the
				// same order.
				int data[] = new int[mSelectionPaths.size()];
				ArrayList<Path> paths = new ArrayList<Path>();
				int key;
				for (int i = 0; i < mSelectionPaths.size(); i++) {
					key = mSelectionPaths.keyAt(i);
					data[i] = key;
					paths.add(mSelectionPaths.get(key));
					Log.i(TAG, "onClick i : " + data[i]);
				}
				// Regrouping goes ahead only when Utils.isSeriesArray accepts the index array.
				// Otherwise a toast shows and the page stays open.
				if (Utils.isSeriesArray(data)) {
					// The item at the lowest selected slot supplies the team id and is passed to
					// modifyTeam as the reference path.
					Path path = mSelectionPaths.get(data[0]);
					mTeamId = ((MediaItem) path.getObject()).getTeamId();
					AlbumApp.app.getLocalMediaProvider().modifyTeam(paths, path, mTeamId);
					ToastUtil.show("组合已经更新");
					mSlotView.invalidate();
					onBackPressed();
				} else {
					ToastUtil.show("组合的照片必须连续勾选！");
				}
			} else {
				// With nothing selected, a toast asks for a selection.
				ToastUtil.show("请勾选要合并分组的照片");
			}
			break;
		default:
			break;
		}
	}

	private class MyLoadingListener implements LoadingListener {
		@Override
		public void onLoadingStarted() {
			setLoadingBit(BIT_LOADING_RELOAD);
		}

		@Override
		public void onLoadingFinished() {
			clearLoadingBit(BIT_LOADING_RELOAD);
		}
	}

	/**
	 * A size change resizes the slot grid; a content change only redraws it.
	 */
	public class SWListener implements AbstractSlidingWindow.Listener {

		@Override
		public void onSizeChanged(int size) {
			mSlotView.setSlotCount(size);
			mSlotView.invalidate();
		}

		@Override
		public void onContentChanged() {
			mSlotView.invalidate();
		}

	}

	/**
	 * Places the slot view below the title bar, or under it when the bar's style is STYLE_FLOW,
	 * and lets it fill the rest of the pane.
	 */
	private class TeamRootPane extends GLRootPane {
		public TeamRootPane(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			mEyePosition.resetPosition();

			// The size uses the original top before top is reused as the slot view's offset. For
			// bounds 0..1080 by 0..1920 and a 120-high bar that is not STYLE_FLOW, the slot view
			// spans 120 to 1920 and the bar spans 0 to 120.
			int slotViewBottom = bottom - top;
			int slotViewRight = right - left;
			int barHegith = 0;

			if (mBarView != null) {
				barHegith = mBarView.getSpec().height;
				boolean isOver = mBarView.getShowStyle() == TitleBarView.STYLE_FLOW;
				if (isOver) {
					top = 0;
				} else {
					top = barHegith;
				}
			}
			mSlotView.layout(0, top, slotViewRight, slotViewBottom);
			if (mBarView != null) {
				mBarView.layout(0, 0, slotViewRight, barHegith);
			}
			if (mListener != null) {
				mListener.layout(0, 0, right, bottom);
			}
			// Centres the view-point matrix on the pane, shifted by mX and mY, at depth mZ.
			GalleryUtils.setViewPointMatrix(mMatrix, getWidth() / 2 + mX,
					getHeight() / 2 + mY, mZ);
		}
	}

	@Override
	public FlipPaper getFlipPaper() {
		return null;
	}

	@Override
	public void clearTextures() {

	}

}
