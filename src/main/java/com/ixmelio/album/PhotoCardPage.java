/*
 * Shows a media set as a scrolling column of photo cards inside a GL root pane, and opens the
 * photo page for a tapped card. A tap builds an outgoing fallback effect on the GL thread. The
 * root pane draws that effect over the slots until it finishes, then posts a message that opens
 * the photo page at the tapped index. Coming back from that page, or resuming with a stored
 * effect, plays an effect whose placement comes from a position provider that maps item indexes to
 * screen rectangles. Reload and sync progress share one bit set; when it empties while active and
 * the loader holds nothing, the page backs out if another state lies beneath it.
 */
package com.ixmelio.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.GLRoot;
import com.andorid.gallery3d.glrender.RelativePosition;
import com.android.gallery3d.anim.AnimationTime;
import com.anodrid.flip.FlipController;
import com.anodrid.flip.FlipPaper;
import com.anodrid.flip.FlipPaperOwner;
import com.baidu.mobstat.StatService;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.common.Utils;
import com.ixmelio.album.data.FilterTeamSet;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.data.MediaObject;
import com.ixmelio.album.data.MediaSet;
import com.ixmelio.album.data.Path;
import com.ixmelio.album.ui.AbstractDataLoader;
import com.ixmelio.album.ui.AbstractFlowLayout;
import com.ixmelio.album.ui.AbstractSlidingWindow;
import com.ixmelio.album.ui.AbstractSlotRenderer;
import com.ixmelio.album.ui.AlbumDataLoader;
import com.ixmelio.album.ui.AlbumSetSlotRenderer;
import com.ixmelio.album.ui.AlbumSlidingWindow;
import com.ixmelio.album.ui.GLSlotView;
import com.ixmelio.album.ui.GLView;
import com.ixmelio.album.ui.PhotoCardSlotRenderer;
import com.ixmelio.album.ui.PhotoCardSlotView;
import com.ixmelio.album.ui.PhotoFallbackEffect;
import com.ixmelio.album.ui.SelectionManager;
import com.ixmelio.album.ui.SynchronizedHandler;
import com.ixmelio.album.ui.TaskExecutor;
import com.ixmelio.album.ui.TitleBarView;
import com.ixmelio.album.util.Future;
import com.ixmelio.album.util.ThreadPool;

import java.util.ArrayList;

/**
 * Implements the sync listener so that the requestSync call in onResume reports back through
 * onSyncDone.
 */
public class PhotoCardPage extends ActivityState implements MediaSet.SyncListener,
        FlipPaperOwner {

    private static final String TAG = "PhotoCardPage";
    
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_PARENT_MEDIA_PATH = "parent-media-path";
    /**
     * Set in the result of onBackPressed to the first visible slot index, so the caller can return
     * to that position.
     */
    public static final String KEY_SET_CENTER = "set-center";

    public static final String KEY_SHOW_MODE = "show-mode";
    /**
     * Read from the bundle in onCreate. It picks the data source branch and is passed to the slot
     * renderer.
     */
    private int mMode = Config.MODE_NORMAL;
    
    /**
     * Flags kept in mLoadingBits. RELOAD covers the data loader's own load, and SYNC is held while
     * the requestSync task is pending.
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;
    /**
     * True only between onResume and onPause. It gates taps, pickPhoto and the automatic back-out
     * on an empty album.
     */
    private boolean mIsActive = false;

    /**
     * Holds -1 when the returned path is not found in the set.
     */
    private int mFocusIndex = 0;

    private PhotoCardSlotView mSlotView;
    private AlbumSetSlotRenderer mAlbumSetView;
    private MediaSet mMediaSet;

    private SelectionManager mSelectionManager;
    private AbstractSlidingWindow mSlidingWindow;
    private Path mMediaSetPath;
    private GLRootPane mRootPane;
    private FlipController mFlipController;

    private boolean mGetContent;

    private TaskExecutor mMenuExecutor;

    // Keep track of sync state and local data state.
    private Future<Integer> mSyncTask = null;
    private int mLoadingBits = 0;

    /**
     * Becomes true only on SYNC_RESULT_SUCCESS. A failed or cancelled sync is therefore requested
     * again on the next resume.
     */
    private boolean mInitialSynced = false;

    private RelativePosition mOpenCenter = new RelativePosition();

    /**
     * Index taken from KEY_MEDIA_POSITION. It is the slot view's start index and the area used by
     * initEffectRect.
     */
    private int mStartPostion;

    /**
     * Request codes that onStateResult switches on.
     */
    public static final int REQUEST_PHOTO = 2;
    public static final int REQUEST_CROP = 4;
    public static final int REQUEST_EDIT = 3;

    public static final int REQUEST_DO_ANIMATION = 1;

    private Handler mHandler;

    /**
     * Carries the tapped slot index in arg1 and is handled by pickPhoto.
     */
    private static final int MSG_PICK_PHOTO = 1;

    /**
     * Set when a tap starts the outgoing effect. The root pane clears it when that effect finishes
     * and the photo page is requested.
     */
    private boolean isToCenter;

    public static final String KEY_MEDIA_POSITION = "media-position";
    public static final String KEY_RESUME_ANIMATION = "resume_animation";
    /**
     * Effect drawn by the root pane and used as slot filter; null when no effect is running.
     */
    private PhotoFallbackEffect mResumeEffect;
    /**
     * Cached rectangle for the effect. Once non-empty, the position provider returns it for every
     * index until render resets it to null.
     */
    private Rect mEffectRect;
    private PhotoFallbackEffect.PositionProvider mPositionProvider = new PhotoFallbackEffect.PositionProvider() {
        @Override
        public Rect getPosition(int index) {
            // During a tap-to-center, the full-image center rect of the loaded entry is used. If
            // the entry is not loaded or has no rect, the code falls through to the slot rect.
            if (PhotoCardPage.this.isToCenter) {
                AbstractSlotRenderer slotRenderer = PhotoCardPage.this.mSlotView.getSlotRenderer();
                AlbumSlidingWindow.AlbumEntry entry = (AlbumSlidingWindow.AlbumEntry) slotRenderer.getSlidingWindow().get(index);
                if (entry != null) {
                    Rect rect = PhotoCardPage.this.mSlotView.getFullImageCenterRect(entry);
                    if (rect != null) {
                        return rect;
                    }
                }
            }

            Rect rect = new Rect();
            if (mEffectRect != null && !mEffectRect.isEmpty()) {
                rect.set(mEffectRect);
            } else {
                // Slot rect in layout coordinates; the offset below turns it into root-pane
                // coordinates.
                AbstractFlowLayout layout = (AbstractFlowLayout) mSlotView.getLayout();
                layout.getImageSlotRect(index, rect);
                
                PhotoCardSlotView.PhotoCardLayout photoCardLayout = (PhotoCardSlotView.PhotoCardLayout) mSlotView.getLayout();
                AbstractFlowLayout.Area area = photoCardLayout.getArea(index);
                if (area != null) {
                    // Cards whose item height changed grow by the item bar height, split top and
                    // bottom. For example, a bar height of 25 gives 12 above and 13 below.
                    if (area != null && area.isItemHeightChanged) {
                        int lineInterval = mSlotView.getLayout().getSlotSpec().itemBarHeight;
                        int padingTop = lineInterval / 2;
                        int padingBottom = lineInterval - padingTop;
                        rect.set(rect.left, rect.top - padingTop, rect.right, rect.bottom + padingBottom);
                    }
                }
                final Rect bounds = mSlotView.bounds();
                // Adds the slot view origin and subtracts the scroll. For example, bounds.top 100
                // with scrollY 400 moves the rect up by 300.
                rect.offset(bounds.left - mSlotView.getScrollX(), bounds.top - mSlotView.getScrollY());
                if (mEffectRect == null) {
                	mEffectRect = new Rect();
                }
                mEffectRect.set(rect);
            }
            return rect;
        }

        @Override
        public int getItemIndex(Path id) {
            // Checks only the visible slots first. This avoids asking the whole media set when the
            // item is on screen.
            int start = mSlotView.getVisibleStart();
            int end = mSlotView.getVisibleEnd();
            for (int i = start; i < end; ++i) {
                MediaItem item = (MediaItem) mSlidingWindow.getDataLoader().get(i);
                if (item != null && item.getPath() == id) {
                    return i;
                }
            }
            // worst case
            
            int result = 0;
            
            // Team sets have their own path lookup. Other sets search from index 0.
            if (mMediaSet instanceof FilterTeamSet) {
            	result = ((FilterTeamSet) mMediaSet).getIndexOfPath(id);
            }else {
            	result = mMediaSet.getIndexOfItem(id, 0);
            }
            return result;
        }

        @Override
        public int getBackgroundColorWidth() {
            // The background covers the whole GL root, not just the slot view.
            return mSlotView.getGLRoot().getRootWidth();
        }

        @Override
        public int getBackgroundColorHeight() {
            return mSlotView.getGLRoot().getRootHeight();
        }
    };

    @Override
    public void onBackPressed() {
        // Only when a result holder exists is the first visible slot sent back, with RESULT_OK.
        if (mResult != null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_SET_CENTER, mSlotView.getVisibleStart());
            setStateResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Toggles the RELOAD bit. Finishing a load can trigger the empty-album back-out in
     * clearLoadingBit.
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

    private Rect getSlotRect(int slotIndex) {
        Rect offset = new Rect();
        mRootPane.getBoundsOf(mSlotView, offset);
        Rect r = new Rect();
        AbstractFlowLayout layout = (AbstractFlowLayout) mSlotView.getLayout();
        layout.getImageSlotRect(slotIndex, r);
        r.offset(offset.left - mSlotView.getScrollX(), offset.top - mSlotView.getScrollY());
        return r;
    }

    public void onSingleTapUp(int slotIndex) {
        if (!mIsActive)
            return;

        Log.d(TAG, "onSingleTapUp : " + slotIndex);

        // Drops any running return effect and its slot filter, so it does not go on filtering
        // slots while the new outgoing effect is built.
        mResumeEffect = null;
        final AbstractSlotRenderer slotRenderer = mSlotView.getSlotRenderer();
        slotRenderer.setSlotFilter(null);

        preparePhotoToCenterView(slotIndex);
    }

    private void pickPhoto(int slotIndex) {
        // Reached through the handler once the centering effect ends. It does nothing if the page
        // is paused, the slot is not loaded, the page is in get-content mode, or the set is empty.
        if (!mIsActive)
            return;

        Log.i(TAG, "pickPhoto");
        MediaObject item = mSlidingWindow.getDataLoader().get(slotIndex);
        if (item == null)
            return;
        if (!mGetContent) {
            Bundle data = new Bundle();
            if (mMediaSet == null || mMediaSet.getMediaItemCount() == 0) {
                return;
            }
            // The photo page receives the index hint, the set path and the item path, and its
            // answer arrives in onStateResult under REQUEST_PHOTO.
            data.putInt("index-hint", slotIndex);
            data.putString("media-set-path", mMediaSet.getPath().toString());
            data.putString("media-item-path", item.getPath().toString());

            mActivity.getStateManager().startStateForResult(PhotoPage.class, REQUEST_PHOTO, data);
        }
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

    private class PhotoCardRootPane extends GLRootPane {
        public PhotoCardRootPane(Context context) {
            super(context);
        }

        @Override
        protected void render(GLCanvas canvas) {
            // Saves the matrix and applies the pane's own matrix; the last restore() balances this
            // save.
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
            canvas.multiplyMatrix(mMatrix, 0);

            boolean more = false;
            long currentTime = AnimationTime.get();

            if (mTransition != null) {
                // The content transform and overlay are applied only while the transition stays
                // active after a calculate step that reports progress.
                if (mTransition.calculate(currentTime)) {
                    invalidate();
                    more = mTransition.isActive();
                }
            }

            renderBackground(canvas);
            canvas.save();

            if (more) {
                mTransition.applyContentTransform(this, canvas);
            }

            int n = getComponentCount();

            for (int i = 0; i < n; i++) {
                // The effect is drawn just before the title bar child. It therefore sits over the
                // earlier children, such as the slots, and under the title bar.
                if (getComponent(i) instanceof TitleBarView && mResumeEffect != null) {
                    // Until the effect reports that it has shown, it is drawn each frame, except
                    // during a tap-to-center.
                    if (!mResumeEffect.isShowed() && !isToCenter) {
                        mResumeEffect.draw(canvas);
                    }

                    if (mResumeEffect.isShowed()) {
                        boolean ret = mResumeEffect.draw(canvas);
                        // draw returning false means the effect has finished. The effect, its
                        // cached rect and the slot filter are cleared together.
                        if (!ret) {
                            mResumeEffect = null;
                            mEffectRect = null;
                            final AbstractSlotRenderer slotRenderer = mSlotView.getSlotRenderer();
                            slotRenderer.setSlotFilter(null);
                            // When a tapped photo finishes moving to the center, the photo page is
                            // opened through the handler instead of from inside render. Returning
                            // early skips the remaining children for this frame, and the two
                            // restore() calls balance both saves, the inner one and the matrix save.
                            if (isToCenter) {
                                isToCenter = false;
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_PICK_PHOTO, mCurrentClickIndex, 0));
                                canvas.restore();
                                canvas.restore();
                                return;
                            }
                        }
                    }
                    // Keeps frames coming while any effect exists.
                    invalidate();
                }

                renderChild(canvas, getComponent(i));
            }

            canvas.restore();

            if (more) {
                mTransition.applyOverlay(this, canvas);
            }

            canvas.restore();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            Log.i(TAG, "onLayout");
            super.onLayout(changed, left, top, right, bottom);
            // After each layout, the area list and slot count are rebuilt on the thread pool by
            // the job created in onCreate.
            mActivity.getGalleryApplication().getThreadPool().submit(layoutJob, null);
        }

    }

    private ThreadPool.Job<Void> layoutJob;
    /**
     * -1 until a tap, then the slot index sent with MSG_PICK_PHOTO.
     */
    private int mCurrentClickIndex = -1;

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        // Read first, because initializeViews passes the mode to the renderer and
        // initializeDataSource branches on it.
        mMode = data.getInt(KEY_SHOW_MODE, Config.MODE_NORMAL);

        // Views come first: initializeDataSource uses the task executor and slot view created
        // there.
        initializeViews();
        initializeDataSource(data);

        mActivity.getAndroidContext();
        mGetContent = data.getBoolean("get-content", false);
        mHandler = new SynchronizedHandler(mActivity.getGLController().getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_PICK_PHOTO:
                        pickPhoto(message.arg1);
                        break;
                    default:
                        // Any message other than MSG_PICK_PHOTO fails with an AssertionError
                        // naming its code.
                        throw new AssertionError(message.what);
                }
            }
        };
        mStartPostion = data.getInt(KEY_MEDIA_POSITION, 0);
        Log.d(TAG, "mPostion : " + mStartPostion);
        // Defaults to slot 0 when the bundle has no position.
        mSlotView.setStartIndex(mStartPostion);

        layoutJob = new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                mSlotView.initAreaList();
                ((PhotoCardSlotRenderer) mSlotView.getSlotRenderer()).updateVisibleEntryBarView();
                // The slot view is invalidated only when setSlotCount reports a change.
                if (mSlotView.setSlotCount(mSlidingWindow.getDataLoader().getSource().getMediaItemCount())) {
                    mSlotView.invalidate();
                }
                return null;
            }
        };
    }

    private void clearLoadingBit(int loadTaskBit) {
        // With both bits set (3), clearing SYNC leaves 1 and nothing more happens. Clearing RELOAD
        // then leaves 0, and the empty check runs.
        mLoadingBits &= ~loadTaskBit;
        if (mLoadingBits == 0 && mIsActive) {
            if (mSlidingWindow.getDataLoader().size() == 0) {
                // Backs out only if another state is below, so a page at the bottom of the stack
                // stays open even when empty.
                if (mActivity.getStateManager().getStateCount() > 1) {
                    onBackPressed();
                    return;
                }
            }
        }
    }

    private void setLoadingBit(int loadTaskBit) {
        mLoadingBits |= loadTaskBit;
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
        // Cleared before the sync is cancelled, so the clearLoadingBit call below cannot trigger
        // onBackPressed.
        mIsActive = false;
        mMenuExecutor.pause();

        mSlidingWindow.pause();
        mSlidingWindow.getDataLoader().pause();
        mRootPane.getEyePosition().pause();

        // Cancel sync request as necessary.
        if (mSyncTask != null) {
            // Cancelling leaves mInitialSynced false, so the next onResume requests a sync again.
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }

        mSlotView.hideMenuPane();
        // Ends the page statistics started in onResume.
        StatService.onPageEnd(mActivity, "PhotoCardPage");

    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        mIsActive = true;

        mActivity.getGLController().getGLRoot().setContentPane(mRootPane);

        mSlotView.getBarView().updateStyle(TitleBarView.STYLE_FLOW);

        // A stored effect is taken only if none is already running. initEffectRect first
        // precomputes the rectangle the provider will return.
        if (mResumeEffect == null) {
            mResumeEffect = (PhotoFallbackEffect) mActivity.getTransitionStore().get(KEY_RESUME_ANIMATION);
            if (mResumeEffect != null) {
                Log.v(TAG, "onResume mResumeEffect");
                initEffectRect();
                final AbstractSlotRenderer slotRenderer = mSlotView.getSlotRenderer();
                slotRenderer.setSlotFilter(mResumeEffect);
                mResumeEffect.setPositionProvider(mPositionProvider);
                mResumeEffect.start();
            }
        }

        // RELOAD is set before the loader resumes; MyLoadingListener clears it when loading
        // finishes.
        setLoadingBit(BIT_LOADING_RELOAD);
        mSlidingWindow.resume();
        mSlidingWindow.getDataLoader().resume();
        mRootPane.getEyePosition().resume();

        // Initiate a sync request if it has never been done.
        if (!mInitialSynced) {
            // Requested on every resume until a sync succeeds.
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }
        StatService.onPageStart(mActivity, "PhotoCardPage");
    }

    /**
     * Only team sets get a precomputed rect. For other sets mEffectRect stays empty, and the
     * provider uses the layout slot rect.
     */
    private void initEffectRect() {
        mEffectRect = new Rect();
        int top = 0;
        int bottom = 0;
        if (mMediaSet != null && mMediaSet instanceof FilterTeamSet) {
            final FilterTeamSet teamSet = (FilterTeamSet) mMediaSet;

            final ArrayList<FilterTeamSet.FilterArea> areaList = teamSet.getAreaList();
            final FilterTeamSet.FilterArea area = areaList.get(mStartPostion);
            if (area != null) {
                int padingTop = 0;
                int padingBottom = 0;
                int picWidth = 0;
                int picHeight = 0;
                // Rotated areas swap width and height before scaling.
                if (area.mIsRotate) {
                    picWidth = area.mHeight;
                    picHeight = area.mWidth;
                } else {
                    picWidth = area.mWidth;
                    picHeight = area.mHeight;
                }

                int picDispHeight = 10;
                if (picWidth != 0) {
                    // Scales the picture to the root width. For example, a 4000x3000 area on a
                    // 1080-wide root gives 3000*1080/4000 = 810, so the rect is (0,0,1080,810). A
                    // zero width keeps the height at 10.
                    picDispHeight = Math.round((float) picHeight * mSlotView.getGLRoot().getRootWidth() / picWidth);
                }

                // Pictures at least as tall as the root are cut to leave room for the item bar.
                // With root height 1920 and bar height 40, the height becomes 1880 and the rect
                // becomes (0,-20,1080,1900).
                if (picDispHeight >= mSlotView.getGLRoot().getRootHeight()) {
                    // leave room for the item bar
                    int lineInterval = mSlotView.getLayout().getSlotSpec().itemBarHeight;
                    picDispHeight = mSlotView.getGLRoot().getRootHeight() - lineInterval;
                    padingTop = lineInterval / 2;
                    padingBottom = lineInterval - padingTop;
                }
                int left = 0;
                picWidth = mSlotView.getGLRoot().getRootWidth();
                bottom = top + picDispHeight;
                mEffectRect.set(left, 0 - padingTop, left + picWidth, bottom + padingBottom);
            }

            Log.i(TAG, "initEffectRect : " + mEffectRect.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the loader's data listeners kept for this activity.
        if (mSlidingWindow.getDataLoader() != null) {
            mSlidingWindow.getDataLoader().removeDataListener(mActivity);
        }

        // remove menu view
        mSlotView.removeMenuView();
    }

    private void initializeDataSource(Bundle data) {
        // Use image cache parameters specific to PhotoCardPage.
    	
    	final int DATA_CACHE_SIZE = 256;
        final int SIZE_OF_SLIDING_WINDOW = 8;
        AbstractDataLoader mDataLoader = null;
        
        // A Gallery host may hand over an existing loader, which is reused only in normal mode.
        if (mActivity instanceof Gallery) {
        	Gallery fatherActivity = (Gallery)mActivity;
        	mDataLoader = fatherActivity.getAlbumDataLoaderFromBoard();
        }
        if(mMode == Config.MODE_NORMAL && mDataLoader != null) {
        	mMediaSet = mDataLoader.getSource();
            if (mMediaSet == null) {
                Log.e(TAG, "mMediaSet null");
                return;
            }
            mMediaSetPath = mMediaSet.getPath();
            mDataLoader.addLoadingListener(mActivity, new MyLoadingListener());
            
        } else {
        	String mediaPath = data.getString(KEY_MEDIA_PATH);
        	
            mMediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
            
            
            // In normal mode, a plain set is swapped for its team view: a set path /a/b becomes
            // /filter/team/{/a/b}.
            if(mMode == Config.MODE_NORMAL && mMediaSet != null && !(mMediaSet instanceof FilterTeamSet)) {
            	final String teamSetPath = "/filter/team/{" + mMediaSet.getPath() + "}";
            	mMediaSet = mActivity.getDataManager().getMediaSet(teamSetPath);
            }
	        if (mMediaSet == null) {
	            Log.e(TAG, "mMediaSet null");
	            return;
	        }
	        
	        mMediaSetPath = mMediaSet.getPath();
	
	        mDataLoader = new AlbumDataLoader(mActivity, mMediaSet,
	                DATA_CACHE_SIZE);
	        
	        mDataLoader.addLoadingListener(mActivity, new MyLoadingListener());
        }

        // Menu tasks run against the chosen set's path.
        mMenuExecutor.setExecutorSource(mMediaSet.getPath().toString());

        // The window wraps the loader, reports size and content changes to SWListener, and becomes
        // the renderer's model.
        mSlidingWindow = new AlbumSlidingWindow(mActivity, mDataLoader,
                SIZE_OF_SLIDING_WINDOW, 0);
        mSlidingWindow.setListener(new SWListener());
        mSlotView.getSlotRenderer().setModel(mSlidingWindow);
    }

    private void initializeViews() {
        mRootPane = new PhotoCardRootPane(mActivity);
        mRootPane.removeAllComponents();
        mSelectionManager = new SelectionManager(mActivity, false);
        mMenuExecutor = new TaskExecutor(mActivity, mSelectionManager);

        // The slot view and renderer share the photo card spec; the renderer also gets the task
        // executor.
        mSlotView = new PhotoCardSlotView(mActivity, Config.SpecConfig.get(mActivity).mPhotoCardSpec,
                mRootPane);

        AbstractSlotRenderer slotRenderer = new PhotoCardSlotRenderer(mActivity, mSlotView,
        		Config.SpecConfig.get(mActivity).mPhotoCardSpec, mMenuExecutor);

        ((PhotoCardSlotRenderer)slotRenderer).setShowMode(mMode);
        mSlotView.setSlotRenderer(slotRenderer);
        // Only onUp and onSingleTapUp act. onUp backs out when the slot view reports that back was
        // pressed.
        mSlotView.setListener(new GLSlotView.SimpleListener() {

            @Override
            public void onDown(int index) {
            }

            @Override
            public void onUp(boolean followedByLongPress) {
                if (mSlotView.isBackPressed())
                    onBackPressed();
            }

            @Override
            public void onSingleTapUp(int slotIndex) {
                PhotoCardPage.this.onSingleTapUp(slotIndex);
            }

            @Override
            public void onLongTap(int slotIndex) {
            }
        });

        // The root pane hosts the slot view, its scroll bar and the title bar. The right bar
        // button is hidden.
        mRootPane.setSlotView(mSlotView);
        mSlotView.createScrollBar(mRootPane);
        mSlotView.initBar(mRootPane);
        mSlotView.getBarView().getRightButton().setVisibility(GLView.INVISIBLE);
        mSlotView.getBarView().updateStyle(TitleBarView.STYLE_FLOW);

    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_EDIT:
            setFocusIndexByIntent(data);
            break;
        case REQUEST_DO_ANIMATION:
            mSlotView.startRisingAnimation();
            break;
        case REQUEST_PHOTO:
            if (data != null) {
                // The photo page returns the viewed item's path. Focus moves there first, so the
                // return effect starts from a visible slot.
                Path path = Path.fromString(data.getStringExtra("return-index-hint"));
                setFocusIndexByPath(path);
                mResumeEffect = (PhotoFallbackEffect) mActivity.getTransitionStore().get(KEY_RESUME_ANIMATION);
                if (mResumeEffect != null) {
                    final AbstractSlotRenderer slotRenderer = mSlotView.getSlotRenderer();
                    slotRenderer.setSlotFilter(mResumeEffect);
                    mResumeEffect.setPositionProvider(mPositionProvider);
                    mResumeEffect.start();

                    Log.i(TAG, "onStateResult mResumeEffect start");
                    mSlotView.invalidate();
                }
                // Clearing the store keeps a later resume from starting the same effect again.
                mActivity.getTransitionStore().clear();
            }
            break;
        }
    }

    private void setFocusIndexByIntent(Intent data) {
        if (data != null) {
            Path path = mActivity.getDataManager().findPathByUri(data.getData());
            setFocusIndexByPath(path);
        }
    }

    private void setFocusIndexByPath(Path path) {
        if (path != null) {
            if (mMediaSet instanceof FilterTeamSet) {
                mFocusIndex = ((FilterTeamSet) mMediaSet).getIndexOfPath(path);
            } else {
                mFocusIndex = mMediaSet.getIndexOfItem(path, 0);
            }
            // -1 means the path is not in the set, and no scrolling happens.
            if (mFocusIndex != -1) {
                mSlotView.makeSlotVisible(mFocusIndex);
            }
            Log.d(TAG, "setFocusIndexByPath mFocusIndex : " + mFocusIndex);
        }
    }

    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {

        if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
            // The set name is masked before being logged.
            Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName())
                    + " result=" + resultCode);
        }
        // Posted to the UI thread. The render lock is held so loading bits and any back-out change
        // between frames rather than during one.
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

    @Override
    public FlipPaper getFlipPaper() {
        return null;
    }

    public class SWListener implements AbstractSlidingWindow.Listener {

        @Override
        public void onSizeChanged(int newSize) {
            Log.d(TAG, "onSizeChanged");
            PhotoCardSlotRenderer render =  (PhotoCardSlotRenderer) mSlotView.getSlotRenderer();
            mSlotView.initAreaList();
            render.updateVisibleStartOnExpandChange();
            mSlotView.setSlotCount(newSize, true);
            render.updateVisibleEntryTeamButton();
            mSlotView.invalidate();
        }

        @Override
        public void onContentChanged() {
            Log.v(TAG, "onContentChanged");
            mSlotView.invalidate();
        }
    }

    @Override
    public void clearTextures() {
    }

    /**
     * Hands a fallback effect built on the GL thread, which owns the canvas, to the thread waiting
     * in get().
     */
    private class PreparePhotoToCenter implements GLRoot.OnGLIdleListener {
        private PhotoFallbackEffect mPhotoFallback = new PhotoFallbackEffect(PhotoFallbackEffect.Transition.Outgoing);
        private boolean mResultReady = false;

        private int mSlotIndex;

        public PreparePhotoToCenter(int slotIndex) {
            this.mSlotIndex = slotIndex;
        }

        /**
         * Blocks, without being interrupted, until onGLIdle has stored the result and notified.
         */
        public synchronized PhotoFallbackEffect get() {
            while (!mResultReady) {
                Utils.waitWithoutInterrupt(this);
            }
            return mPhotoFallback;
        }

        @Override
        public boolean onGLIdle(GLCanvas glCanvas, boolean renderRequested) {
            // Replaces the placeholder effect with one built from the tapped slot using the live
            // canvas.
            mPhotoFallback = mSlotView.buildFallbackEffect(mRootPane, glCanvas, mSlotIndex);
            synchronized (PreparePhotoToCenter.this) {
                mResultReady = true;
                PreparePhotoToCenter.this.notifyAll();
            }
            return false;
        }
    }

    private void preparePhotoToCenterView(int slotIndex) {
        // Nothing happens when there is no GL root.
        GLRoot root = mActivity.getGLController().getGLRoot();
        if (root != null) {
            // Set before building, so the position provider and render both take the tap-to-center
            // path.
            isToCenter = true;
            mCurrentClickIndex = slotIndex;
            PreparePhotoToCenter task = new PreparePhotoToCenter(slotIndex);
            // Releases the render lock while waiting, so the GL thread can run the idle listener.
            // The lock is taken back in finally, even if the wait or start fails.
            root.unlockRenderThread();
            try {
                root.addOnGLIdleListener(task);
                mResumeEffect = task.get();
                if (mResumeEffect != null) {
                    final AbstractSlotRenderer slotRenderer = mSlotView.getSlotRenderer();
                    slotRenderer.setSlotFilter(mResumeEffect);
                    mResumeEffect.setPositionProvider(mPositionProvider);
                    mResumeEffect.start();
                    mSlotView.invalidate();
                }
            } finally {
                root.lockRenderThread();
            }

        }
    }
}
