/*
 * Shows a media set's items as a GL slot grid with a bottom bar of recovery and delete buttons.
 * Taps toggle selection, and a button hands its id to TaskExecutor for the selected items, or for
 * all items when none are selected. onCreate builds the views first and then the data path: an
 * AlbumDataLoader feeds a RecycleSlidingWindow, which becomes the slot renderer's model and
 * resizes the slot view through SWListener. Resume and pause start and stop the window, loader and
 * eye position, and resume requests a sync until one succeeds. mLoadingBits tracks reload and
 * sync, and a toast reports an empty album when both end.
 */
package com.ixmelio.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.andorid.gallery3d.glrender.GLRoot;
import com.anodrid.flip.FlipPaper;
import com.anodrid.flip.FlipPaperOwner;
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
import com.ixmelio.album.ui.RecycleSlotRenderer;
import com.ixmelio.album.ui.RecycleSlotView;
import com.ixmelio.album.ui.SelectionManager;
import com.ixmelio.album.ui.TaskExecutor;
import com.ixmelio.album.ui.TitleBarView;
import com.ixmelio.album.util.Future;
import com.ixmelio.album.util.GalleryUtils;

public class RecyclePage extends ActivityState implements
        MediaSet.SyncListener,
        SelectionManager.SelectionListener,
        View.OnClickListener, FlipPaperOwner {
    private static final String TAG = "RecyclePage";
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_SET_CENTER = "set-center";
    public static final String KEY_MEDIA_POSITION = "media-position";

    /**
     * Request code checked in onStateResult; a matching result starts the slot view's rising
     * animation.
     */
    private static final int REQUEST_DO_ANIMATION = 1;

    /**
     * These are the bits of mLoadingBits. Reload is set on resume and while the data loader loads,
     * and sync is set while requestSync runs. The empty-album toast waits until both are clear.
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;

    private boolean mIsActive = false;

    private Button mDelete;
    private Button mRecovery;
    
    // 类似于文件夹的GLView
    private RecycleSlotView mSlotView;
    private AbstractSlidingWindow mSlidingWindow;

    // 一组图像的集合，此页中即是Recycle子目录
    private MediaSet mMediaSet;
    protected SelectionManager mSelectionManager;
    private GLRootPane mRootPane;
    
    // 底部条view
    private View mBottomBarView;

    private Future<Integer> mSyncTask = null;

    private int mLoadingBits = 0;
    /**
     * Becomes true only on a successful sync, so every onResume until then starts a new sync
     * request.
     */
    private boolean mInitialSynced = false;

    private TaskExecutor mMenuExecutor;
    
    @Override
    public void onBackPressed() {
        // Back first leaves selection mode and redraws. It is passed to the base class only
        // outside selection mode.
        if(mSelectionManager.inSelectionMode()){
            mSelectionManager.leaveSelectionMode();
            mSlotView.invalidate();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void clearTextures() {
        // do presently nothing
    }

    public void onSingleTapUp(int slotIndex) {
        // A tap toggles the item's path in the selection; a null item for the slot is ignored.
        MediaObject item = mSlidingWindow.getDataLoader().get(slotIndex);
        if (item==null) return;
        mSelectionManager.toggle(item.getPath());
        mSlotView.invalidate();
    }
    
    private void onDown(int index) {
        Log.i(TAG, "onDown : " + index);
        // The renderer is cast to AbstractSlotRenderer for its pressed-index state;
        // initializeViews sets it as a RecycleSlotRenderer.
        AbstractSlotRenderer mSlotRenderer = (AbstractSlotRenderer) mSlotView.getSlotRenderer();
        mSlotRenderer.setPressedIndex(index);
    }

    private void onUp(boolean followedByLongPress) {
        AbstractSlotRenderer mSlotRenderer = (AbstractSlotRenderer) mSlotView.getSlotRenderer();
        if (followedByLongPress) {
            // Avoid showing press-up animations for long-press.
            mSlotRenderer.setPressedIndex(-1);
        } else {
            mSlotRenderer.setPressedUp();
        }
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        // Views go first because initializeDataSource uses mSelectionManager, mMenuExecutor and
        // the slot view's renderer, all created in initializeViews.
        initializeViews();
        initializeDataSource(data);
    }

    private void clearLoadingBit(int loadTaskBits) {
        // AND-NOT clears only the given bits, so the other one survives. Example: bits 3 (reload
        // and sync), clearing 2 leaves 1, and no toast is shown. The toast also needs the page
        // active, an empty loader and more than one state on the stack.
        mLoadingBits &= ~loadTaskBits;
        if(mLoadingBits==0 && mIsActive && mSlidingWindow.getDataLoader().size() == 0
                && mActivity.getStateManager().getStateCount() > 1){
            // finished loading with nothing to show
            Toast.makeText(mActivity, R.string.empty_album, Toast.LENGTH_LONG).show();
        }
    }
    
    private void setLoadingBit(int loadTaskBits) {
        mLoadingBits |= loadTaskBits;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActive = false;
        mMenuExecutor.pause();
        // mSlidingWindow stays null when initializeDataSource found no media set, hence the null
        // checks here and in onResume.
        if (null != mSlidingWindow) {
            mSlidingWindow.pause();
            mSlidingWindow.getDataLoader().pause();
        }
        mRootPane.getEyePosition().pause();
        // The sync bit is cleared together with the cancel, so a cancelled request does not keep
        // mLoadingBits nonzero. mInitialSynced is untouched, so onResume requests again unless an
        // earlier sync succeeded.
        if (mSyncTask!=null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mIsActive = true;
        GLRoot root = mActivity.getGLController().getGLRoot();

        root.setContentPane(mRootPane);

        // The reload bit is set before the loader resumes; MyLoadingListener clears it when
        // loading finishes.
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

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bottom bar was added to the activity's content view in initializeViews, so it must
        // be detached from that parent here.
        if (mSlidingWindow != null && mSlidingWindow.getDataLoader() != null)
            mSlidingWindow.getDataLoader().removeDataListener(mActivity);
        ((ViewGroup)mBottomBarView.getParent()).removeView(mBottomBarView);
    }

    private void initializeDataSource(Bundle data) {
        // An absent or empty path leaves mMediaSet null. The method then returns before any loader
        // or sliding window exists, and the page stays empty.
        String mediaPath = data.getString(KEY_MEDIA_PATH);
        if (mediaPath != null && !"".equals(mediaPath)) {
            mMediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
        }

        if (mMediaSet == null) {
            Log.e("RecyclePage", "mMediaSet null");
            return;
        }
        mSelectionManager.setSourceMediaSet(mMediaSet);
        mMenuExecutor.setExecutorSource(mMediaSet.getPath().toString());
        
        onAlbumDataChanged();
    }

    private void onAlbumDataChanged(){
        final int DATALOADER_CACHE_SIZE = 255;
        // Each call builds a new loader and sliding window, with cache sizes of 255 for the loader
        // and 96 (3*32) for the window.
        AbstractDataLoader mDataLoader = new AlbumDataLoader(mActivity, mMediaSet, DATALOADER_CACHE_SIZE);
        mDataLoader.addLoadingListener(mActivity, new MyLoadingListener());

        final int SLIDINGWINDOW_CACHE_SIZE = 3*32;
        mSlidingWindow = new RecycleSlidingWindow(mActivity, mDataLoader, SLIDINGWINDOW_CACHE_SIZE);
        mSlidingWindow.setListener(new SWListener());
        Log.i(TAG, "mSlidingWindow size: " + mSlidingWindow.size());
        
        AbstractSlotRenderer mSlotRenderer = (AbstractSlotRenderer) mSlotView.getSlotRenderer();
        // Binding the window as the renderer's model is what gives the slots content; SWListener
        // then keeps the slot count in step with the window size.
        mSlotRenderer.setModel(mSlidingWindow);
    }

    public class SWListener implements AbstractSlidingWindow.Listener {
        public void onSizeChanged(int size) {
            mSlotView.setSlotCount(size);
            mSlotView.invalidate();
        }

        public void onContentChanged() {
            mSlotView.invalidate();
        }
    }
    
    private void initializeViews(){
        // Inflated without a parent, then added over the activity's content, pinned to the bottom
        // at full width and wrapped height.
        mBottomBarView = LayoutInflater.from(
                mActivity).inflate(R.layout.recycle_bar, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        
        params.gravity = Gravity.BOTTOM;
        
        mActivity.addContentView(mBottomBarView, params);
        
        mRecovery = (Button)mBottomBarView.findViewById(R.id.action_recovery);
        mDelete = (Button)mBottomBarView.findViewById(R.id.action_delete);
        
        mRecovery.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        
        mRootPane = new RecycleRootPane(mActivity);
        // SelectionManager is created before TaskExecutor because the executor is constructed with
        // it, so menu actions see the current selection.
        mSelectionManager = new SelectionManager(mActivity, false);
        mSelectionManager.setSelectionListener(this);
        
        mMenuExecutor = new TaskExecutor(mActivity, mSelectionManager);
        
        mSlotView = new RecycleSlotView(
                mActivity, Config.SpecConfig.get(mActivity).mRecycleSpec);
        AbstractSlotRenderer mSlotRenderer = new RecycleSlotRenderer(
                mActivity, mSlotView);
        
        mSlotRenderer.setSelectionManager(mSelectionManager);
        
        mSlotView.setSlotRenderer(mSlotRenderer);
        
        mSlotView.setListener(new GLSlotView.SimpleListener(){
            @Override
            public void onDown(int index) {
                RecyclePage.this.onDown(index);
            }

            @Override
            public void onUp(boolean followedByLongPress) {
                RecyclePage.this.onUp(followedByLongPress);
            }

            @Override
            public void onSingleTapUp(int slotIndex) {
                RecyclePage.this.onSingleTapUp(slotIndex);
            }
        });
        
        mRootPane.setSlotView(mSlotView);
        
        // initBar runs last, after the slot view has been attached to the root pane.
        mSlotView.initBar(mRootPane);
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
    
    private class MyLoadingListener implements LoadingListener {
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        public void onLoadingFinished() {
            clearLoadingBit(BIT_LOADING_RELOAD);
        }
    }
    
    // 嵌套内部类
    private class RecycleRootPane extends GLRootPane {
        public RecycleRootPane(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(
                boolean changeSize, int left, int top, int right, int bottom) {
            // The eye position is reset on every layout pass, before the children are placed.
            mEyePosition.resetPosition();
            // The slot view starts below the bar unless the bar style is 2, in which case it
            // overlaps, and ends at the pane's bottom. Example: bottom-top 800, bar 60, style
            // not 2 gives slot view from 60 to 800.
            int slotViewBottom = bottom - top;
            int slotViewRight = right - left;
            // 在可用范围内，布局slotView的同时，对barView也进行布局。
            int barHegith = 0;
            if (mBarView != null) {
                barHegith = mBarView.getSpec().height;
                // With no bar view, top keeps the incoming value and barHegith stays 0.
                top = mBarView.getShowStyle() == TitleBarView.STYLE_FLOW ? 0 : barHegith;
            }
            mSlotView.layout(0, top, slotViewRight, slotViewBottom);
            if (mBarView != null) {
                mBarView.layout(0, 0, slotViewRight, barHegith);
            }
            if (mListener != null) {
                mListener.layout(0, 0, right, bottom);
            }
            // The view-point matrix is centred on the pane, shifted by mX and mY, with depth mZ.
            GalleryUtils.setViewPointMatrix(mMatrix,
                    getWidth() / 2 + mX,
                    getHeight() / 2 + mY, mZ);
        }
    }

    @Override
    public void onSyncDone(MediaSet mediaSet, final int resultCode) {
        // 0: success, 2: error
        if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
            Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName())
                    + " result=" + resultCode);
        }
        // State changes are posted to the UI thread and made under the GL render lock, so drawing
        // never sees mLoadingBits or mInitialSynced mid-update.
        mActivity.runOnUiThread(new Runnable() {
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

    public void onSelectionModeChange(int mode) {
        // Labels read delete and recovery while selecting, and use the all-items variants
        // otherwise. This matches onClick, which selects everything when nothing is selected.
        switch (mode) {
            case SelectionManager.ENTER_SELECTION_MODE: {
                mDelete.setText(R.string.delete);
                mRecovery.setText(R.string.recovery);
                break;
            }
            case SelectionManager.LEAVE_SELECTION_MODE: {
                mDelete.setText(R.string.delete_all);
                mRecovery.setText(R.string.recovery_all);
                break;
            }
        }
    }
    
    public void onSelectionDeleteAll() {
    	
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {

    }

    @Override
    public void onClick(View v) {

        // Buttons do nothing when there is no source album or it has no items.
        if (mSlidingWindow == null || mSlidingWindow.getDataLoader()
                .getSource().getMediaItemCount()<=0) {
            return;
        }
        // With nothing selected, the button acts on all items. Example: 0 of 5 selected leads to
        // selectAll, and the button id then goes to onMenuClicked only if selection mode is on.
        if (mSelectionManager.getSelectedCount() == 0) {
            mSelectionManager.selectAll();
        }
        if (mSelectionManager.inSelectionMode()) {
            mMenuExecutor.onMenuClicked(v.getId(), null, false, true);
        }
    }

    @Override
    public FlipPaper getFlipPaper() {
        return null;
    }

}
