/*
 * Shows a GL-drawn grid of one album's photos where the user ticks items and then runs an import
 * or upload task on them; a list in the action bar switches between albums. onCreate builds the
 * bottom bar, SelectionManager, slot view and TaskExecutor, then loads the top-level set and binds
 * its first sub-album through onAlbumDataChanged, which wires a data loader, sliding window and
 * renderer together. Taps toggle paths in the SelectionManager, whose callbacks refresh the bar's
 * labels, and the right button hands the selection to the TaskExecutor, whose progress listener
 * toasts, clears the selection and leaves the page. mLoadingBits tracks pending reload and sync
 * work, and an empty-album toast is shown once both are done.
 */
package com.ixmelio.album;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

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
import com.ixmelio.album.ui.RecycleSlidingWindow;
import com.ixmelio.album.ui.SelectionManager;
import com.ixmelio.album.ui.SelectionSlotRenderer;
import com.ixmelio.album.ui.SelectionSlotView;
import com.ixmelio.album.ui.TaskExecutor;
import com.ixmelio.album.util.Future;
import com.ixmelio.album.util.GalleryUtils;
import com.ixmelio.album.util.ToastUtil;

public class SelectionPage extends ActivityState implements
		MediaSet.SyncListener, View.OnClickListener, SelectionManager.SelectionListener,
		ActionBar.OnNavigationListener, FlipPaperOwner {

	/**
	 * Bundle keys; of these, this page itself reads only KEY_ALBUM_PATH in initializeDataSource
	 * and KEY_SELECTION_TYPE in onCreate.
	 */
	public static final String KEY_ALBUM_PATH = "secret-path";
	public static final String KEY_ALBUM_FLAG ="secret-flag";
	public static final String KEY_MEDIA_PATH = "media-path";
	public static final String KEY_MEDIA_POSITION ="media-position";
	public static final String KEY_SELECTION_TYPE ="selection_type";
	
	/**
	 * Handled in onStateResult, where it starts the slot view's rising animation.
	 */
	private static final int REQUEST_DO_ANIMATION = 1;
	@SuppressWarnings("unused")
	private static final int REQUEST_CARD = 2;

	private static final String TAG = "SelectionPage";

	/**
	 * Independent flags ORed into mLoadingBits: with reload and sync both pending the value is 3,
	 * clearing sync leaves 1, so the empty-album check in clearLoadingBit waits until both are
	 * cleared.
	 */
	private static final int BIT_LOADING_RELOAD = 1;
	private static final int BIT_LOADING_SYNC = 2;

	public static final String KEY_SET_CENTER = "set-center";

	/**
	 * TYPE_IMPORT is the default; TYPE_UPLOAD changes the right button's label and the menu action
	 * it runs.
	 */
	public static final int TYPE_IMPORT = 0;
	public static final int TYPE_UPLOAD = 1;

	private int mSelectionType = TYPE_IMPORT;

	protected SelectionManager mSelectionManager;

	/**
	 * True only between onResume and onPause; clearLoadingBit and onSyncDone skip their
	 * user-visible reactions while it is false.
	 */
	private boolean mIsActive = false;
	private GLRootPane mRootPane;

	private MediaSet mMediaSet;
	private String mAlbumPath;
	private int mFocusIndex = 0;

	/**
	 * Kept so onPause can cancel an unfinished sync; mInitialSynced stops onResume from requesting
	 * another sync once one has succeeded.
	 */
	private Future<Integer> mSyncTask = null;
	private int mLoadingBits = 0;
	private boolean mInitialSynced = false;

	private SelectionSlotView mSlotView;
	private AbstractSlidingWindow mSlidingWindow;
	private Path mMediaSetPath;

	private TaskExecutor mMenuExecutor;

	private View mBottomBarView;
	private Button mFinish;
	private Button mSelectAll;
	private boolean isResume;

	private Handler mHandler;

	/**
	 * Leaves selection mode before the base class handles back, so the SelectionManager is not
	 * left in selection mode when the state goes away.
	 */
	@Override
	public void onBackPressed() {
		if (mSelectionManager.inSelectionMode()) {
			mSelectionManager.leaveSelectionMode();
		}
		
		super.onBackPressed();
	}

	/**
	 * The slot index is resolved through the sliding window's data loader; an item that is not
	 * loaded yet comes back null and the tap is ignored. invalidate makes the renderer redraw the
	 * toggled check mark.
	 */
	public void onSingleTapUp(int slotIndex) {
		MediaObject item = mSlidingWindow.getDataLoader().get(slotIndex);
		if (item != null) {
			mSelectionManager.toggle(item.getPath());
			mSlotView.invalidate();
		}
	}

	private void onDown(int index) {
		Log.i(TAG, "onDown : " + index);
			((AbstractSlotRenderer) mSlotView.getSlotRenderer())
					.setPressedIndex(index);
	}

	/**
	 * A long press is not followed by a tap, so the pressed slot is cleared with -1; otherwise
	 * setPressedUp lets the renderer show the release.
	 */
	private void onUp(boolean followedByLongPress) {
		if (followedByLongPress) {
			// Set all items to be unpressed.
			((AbstractSlotRenderer) mSlotView.getSlotRenderer())
					.setPressedIndex(-1);
		} else {
			((AbstractSlotRenderer) mSlotView.getSlotRenderer())
					.setPressedUp();
		}
	}

	private class SelectionRootPane extends GLRootPane {

		public SelectionRootPane(Context context) {
			super(context);
		}

		@Override
		protected boolean dispatchTouchEvent(MotionEvent event) {
			return super.dispatchTouchEvent(event);
		}

		/**
		 * Places the slot view from 50dp plus the status bar height down to the pane's bottom,
		 * e.g. if dpToPixel(50) gives 150 and the status bar is 75, the grid starts at top + 225.
		 * The bar view gets zero height, and the view-point matrix is centred on the pane offset
		 * by mX, mY at depth mZ.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			mEyePosition.resetPosition();
			int slotViewBottom = bottom - top;
			int slotViewRight = right - left;
			int barHegith = 0;
			// The slot view starts below the title bar and the status bar
			int slotViewTop = GalleryUtils.dpToPixel(50) + top
					+ GalleryUtils.getStatusBarHeight(SelectionPage.this.mActivity);
			// The bottom stays at the pane's bottom.
			SelectionPage.this.mSlotView.layout(0, slotViewTop, slotViewRight, slotViewBottom);
			if (mBarView != null) {
				mBarView.layout(0, 0, slotViewRight, barHegith);
			}

			if (mListener != null) {
				mListener.layout(0, 0, right, bottom);
			}
			GalleryUtils.setViewPointMatrix(mMatrix, (getWidth() / 2) + mX,
					(getHeight() / 2) + mY, mZ);
		}
	}

	/**
	 * initializeViews must run before initializeDataSource, because the data source step uses
	 * mMenuExecutor, mSelectionManager and the slot view's renderer that initializeViews creates.
	 * progressListener is set afterwards; it is only needed once the right button is clicked.
	 */
	@Override
	public void onCreate(Bundle data, Bundle restoreState) {
		mSelectionType = data.getInt(KEY_SELECTION_TYPE);
		initializeViews();
		initializeDataSource(data);

		mActivity.getGalleryActionBar();
		mFlags = 0;
		progressListener = new TaskExecutor.ProgressListener() {
			@Override
			public void onProgressUpdate(int index) {
			}

			@Override
			public void onProgressComplete(int result) {
				// A result of 2 shows the failure toast and any other value the success toast;
				// either way the selection is cleared and the page closes.
				if (result == 2) {
					ToastUtil.show("导入失败");
				}else{
					ToastUtil.show("导入成功");
				}
				mSelectionManager.deSelectAll(false);
				SelectionPage.this.onBackPressed();  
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
	 * Clears one flag; when none remain while the page is active and the loader holds no items, it
	 * shows the empty-album toast, but only if another state lies below this one on the stack.
	 */
	private void clearLoadingBit(int loadingBit) {
		mLoadingBits &= ~loadingBit;
		if (mLoadingBits == 0 && mIsActive) {
			if (mSlidingWindow.getDataLoader().size() == 0) {
				if (mActivity.getStateManager().getStateCount() > 1) {
					Toast.makeText(mActivity, R.string.empty_album,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void setLoadingBit(int loadingBit) {
		mLoadingBits |= loadingBit;
	}

	/**
	 * mIsActive is cleared first, so the clearLoadingBit call for a cancelled sync cannot show the
	 * empty-album toast while pausing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mIsActive = false;
		mMenuExecutor.pause();
		if (null != mSlidingWindow) {
			mSlidingWindow.pause();
			mSlidingWindow.getDataLoader().pause();
		}
		mRootPane.getEyePosition().pause();
		if (mSyncTask != null) {
			mSyncTask.cancel();
			mSyncTask = null;
			clearLoadingBit(BIT_LOADING_SYNC);
		}
		StatService.onPageEnd(mActivity, "SelectionPage");
	}

	/**
	 * Marks a reload as pending before resuming the loader, and requests a sync only until one has
	 * succeeded. The action bar switches to list navigation over the album names, with this page
	 * receiving the choices.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mIsActive = true;
		mActivity.getGLController().getGLRoot().setContentPane(mRootPane);
		setLoadingBit(BIT_LOADING_RELOAD);
		if (null != mSlidingWindow) {
			mSlidingWindow.resume();
			mSlidingWindow.getDataLoader().resume();
		}
		mRootPane.getEyePosition().resume();
		if (!mInitialSynced && null != mMediaSet) {
			setLoadingBit(BIT_LOADING_SYNC);
			mSyncTask = mMediaSet.requestSync(this);
		}

		GalleryActionBar actionBar = mActivity.getGalleryActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(mActiondapter, this);
		mActivity.getGLController().getGLRoot().setLightsOutMode(false, false);
		actionBar.show();
		StatService.onPageStart(mActivity, "SelectionPage");
	}
	
	/**
	 * The bottom bar was added to the activity's content with addContentView rather than to the GL
	 * pane, so it must be removed here or it would stay on screen after this state.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	  	if (mSlidingWindow != null && mSlidingWindow.getDataLoader() != null) {
			mSlidingWindow.getDataLoader().removeDataListener(mActivity);
		}
	  	((ViewGroup)mBottomBarView.getParent()).removeView(mBottomBarView);
	}
	
	/**
	 * Top-level set whose sub-sets are the albums offered in the action bar list.
	 */
	private MediaSet allMediaSet;
	/**
	 * Reloads the top-level set and opens sub-set 0, which matches mCurrentAlbumPosition's default
	 * of 0, so picking the first list entry does not rebuild anything. If sub-set 0 is null,
	 * neither the list nor the loader is set up.
	 */
	private void initializeDataSource(Bundle data) {
		mAlbumPath = data.getString(KEY_ALBUM_PATH);
		if (mAlbumPath != null) {
			mMenuExecutor.setExecutorSource(mAlbumPath);
		}
		
		String allPath = mActivity.getDataManager().getTopSetPath(7);
		allMediaSet = mActivity.getDataManager().getMediaSet(allPath);
		allMediaSet.reload();		
		mMediaSet = allMediaSet.getSubMediaSet(0);
		if (mMediaSet == null) {
			Log.e(TAG, "mMediaSet null");
		} else {
			initActionBarList();
			onAlbumDataChanged();
		}
	}
	
	private ArrayAdapter<String> mActiondapter;
	
	String actions[];
	private int mCurrentAlbumPosition;
	
	/**
	 * Names are filled in sub-set index order, so a list position equals the sub-set index used in
	 * onNavigationItemSelected.
	 */
	private void initActionBarList(){
		actions = new String[allMediaSet.getSubMediaSetCount()];
		for(int i=0;i< allMediaSet.getSubMediaSetCount();i++){
			actions[i] = allMediaSet.getSubMediaSet(i).getName();
		}
		
		mActiondapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_dropdown_item, actions);
	}
	
	/**
	 * Builds a fresh loader (cache 255) and sliding window (cache 96) for mMediaSet and points the
	 * renderer at the new window. SWListener then feeds size changes into the slot view's slot
	 * count.
	 */
	private void onAlbumDataChanged(){
		mMediaSetPath = mMediaSet.getPath();		
		mSelectionManager.setSourceMediaSet(mMediaSet);
		int dataLoadCacheSize = 255;
		int slidingWindowCacheSize = 96;
			AbstractDataLoader mDataLoader = new AlbumDataLoader(
					mActivity, mMediaSet, dataLoadCacheSize);

		mDataLoader.addLoadingListener(mActivity, new MyLoadingListener());
		mSlidingWindow = new RecycleSlidingWindow(mActivity, mDataLoader, slidingWindowCacheSize);
		mSlidingWindow.setListener(new SWListener());
		Log.i(TAG, "mSlidingWindow size: " + mSlidingWindow.size());
		((AbstractSlotRenderer) mSlotView.getSlotRenderer())
				.setModel(mSlidingWindow);		
	}

	/**
	 * The bottom bar is inflated and pinned to the bottom over the GL content. The
	 * SelectionManager enters selection mode at once and has auto-leave turned off, so the grid
	 * stays selectable even with nothing ticked; the executor likewise keeps selection mode after
	 * a task completes.
	 */
	private void initializeViews() {
		mBottomBarView = LayoutInflater.from(mActivity).inflate(
				R.layout.selection_bar, null);
		
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.BOTTOM;

		mActivity.addContentView(mBottomBarView, p);
		
		mFinish = (Button) mBottomBarView.findViewById(R.id.btn_right);
		mSelectAll = (Button) mBottomBarView.findViewById(R.id.btn_left);
		
		mFinish.setOnClickListener(this);
		mSelectAll.setOnClickListener(this);
		
		if(mSelectionType == TYPE_UPLOAD){
			mFinish.setText(R.string.upload);
		}
		
		
		mRootPane = new SelectionRootPane(mActivity);
		mSelectionManager = new SelectionManager(mActivity, false);
		mSelectionManager.setSelectionListener(this);
		mSelectionManager.setAutoLeaveSelectionMode(false);
		mSelectionManager.enterSelectionMode();
		mMenuExecutor = new TaskExecutor(mActivity, mSelectionManager);
		mMenuExecutor.setIsleaveSelectionModeOnComplete(false);
		mSlotView = new SelectionSlotView(mActivity, Config.SpecConfig
				.get(mActivity).mSelectionSpec);
		AbstractSlotRenderer slotRenderer = new SelectionSlotRenderer(mActivity, mSlotView);
		slotRenderer.setSelectionManager(mSelectionManager);
		mSlotView.setSlotRenderer(slotRenderer);
		mSlotView.setListener(new GLSlotView.SimpleListener() {
			@Override
			public void onDown(int index) {
				SelectionPage.this.onDown(index);
			}

			@Override
			public void onUp(boolean followedByLongPress) {
				SelectionPage.this.onUp(followedByLongPress);
			}

			@Override
			public void onSingleTapUp(int slotIndex) {
				SelectionPage.this.onSingleTapUp(slotIndex);
			}
		});
		mRootPane.setSlotView(mSlotView);
	}

	@Override
	protected void onStateResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_DO_ANIMATION: {
			mRootPane.getSlotView().startRisingAnimation();
			break;
		}
		}
	}

	/**
	 * The result is logged here, but the state changes are posted to the UI thread and made under
	 * the GL render-thread lock, so they do not interleave with a frame that reads the loader.
	 */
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

	private TaskExecutor.ProgressListener progressListener;
	/**
	 * Only SELECT_ALL_MODE refreshes the bar; other mode changes are ignored.
	 */
	@Override
	public void onSelectionModeChange(int mode) {
		switch (mode) {
		case SelectionManager.SELECT_ALL_MODE:
			updateBarView();
			break;
		}
	}

	@Override
	public void onSelectionChange(Path path, boolean selected) {
		updateBarView();
	}

	/**
	 * Builds the right button's label from the type's string plus the count in parentheses, e.g. 3
	 * selected gives the label followed by "(3)". The left button shows cancel whenever the
	 * selected count equals the total, which includes an empty album with 0 of 0 selected.
	 */
	public void updateBarView() {
		
		String finish = null;
		if(mSelectionType == TYPE_IMPORT){
			finish = mActivity.getResources().getString(R.string.finish);
		}else{
			finish = mActivity.getResources().getString(R.string.upload);
		}
		
		if (mSelectionManager.getSelectedCount() != 0) {
				 finish += "("+mSelectionManager.getSelectedCount()+")";
		}
		mFinish.setText(finish);
			
		if (mSelectionManager.getTotalCount() == mSelectionManager.getSelectedCount()) {
			mSelectAll.setText(R.string.cancel);
		}else {
			mSelectAll.setText(R.string.select_all);
		}
	}

	@Override
	public void onSelectionDeleteAll() {
		updateBarView();
	}

	/**
	 * The left button deselects all when everything is selected and selects all otherwise. The
	 * right button runs the import or upload action only with at least one item selected, else it
	 * shows a toast.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			if (mSelectionManager.getTotalCount() == mSelectionManager
					.getSelectedCount()) {
				mSelectionManager.deSelectAll(false);
			} else {
				mSelectionManager.selectAll();
			}
			mSlotView.invalidate();
			break;
		case R.id.btn_right:
			if (mSelectionManager.getSelectedCount() > 0) {
				if(mSelectionType == TYPE_IMPORT){
					mMenuExecutor.onMenuClicked(R.id.action_import_secret,
							progressListener, false, true);
				}else{
					mMenuExecutor.onMenuClicked(R.id.action_upload,
							progressListener, false, true);
				}
				
			}else {
				ToastUtil.show("请先勾选照片");
			}
			break;
		default:
		}

	}
	
	/**
	 * Home goes straight to the base class's back handling, skipping this class's onBackPressed
	 * and its leaveSelectionMode call.
	 */
	@Override
	protected boolean onItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * Rebuilds only when the position changes. The selection is cleared because its paths belong
	 * to the previous album, and the old window and loader are paused before being replaced; the
	 * new ones are then resumed.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {

		if (mCurrentAlbumPosition != itemPosition) {
			mCurrentAlbumPosition = itemPosition;
			mMediaSet = allMediaSet.getSubMediaSet(itemPosition);
			if (mMediaSet != null) {
				mSelectionManager.deSelectAll(false);
				mSlidingWindow.pause();
				mSlidingWindow.getDataLoader().pause();
				onAlbumDataChanged();
				mSlidingWindow.resume();
				mSlidingWindow.getDataLoader().resume();
			}						
		}
		return false;
	}
	
    /**
     * This page has no flip paper; clearTextures does nothing.
     */
    @Override
    public FlipPaper getFlipPaper() {
        return null;
    }

    @Override
    public void clearTextures() {
    }
    
	/**
	 * Maps the loader's start and finish onto the reload flag, so clearLoadingBit's empty check
	 * runs after each reload.
	 */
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
	 * A size change resets the slot view's slot count so the grid matches the loaded album.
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

}
