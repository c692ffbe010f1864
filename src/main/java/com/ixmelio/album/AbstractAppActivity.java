/*
 * Serves as the base activity for screens drawn through a MainViewGroup and its GL root. It hands
 * out app-wide services taken from the Application, cast to GalleryApp, and creates the action bar
 * and StateManager lazily. Lifecycle, back, menu and activity-result events go to the StateManager
 * while the GL root's render thread is locked, so drawing never runs during a state change.
 * setContentView must inflate a layout holding gl_root_controller before onResume, because most
 * lifecycle methods dereference mMainViewGroup. callInUiThread runs a Callable on the main thread
 * and waits a bounded time for its result.
 */
package com.ixmelio.album;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import com.anodrid.flip.FlipBox;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.ui.GLRootView;
import com.ixmelio.album.ui.GLRootViewFlip;
import com.ixmelio.album.ui.MainViewGroup;
import com.ixmelio.album.ui.ResourceTexturePool;
import com.ixmelio.album.util.ThreadPool;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public abstract class AbstractAppActivity extends BaseActivity implements GalleryActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "AbstractGalleryActivity";

    /**
     * getStateManager creates this on its first call. Subclasses may also assign it, since it is
     * protected.
     */
    protected StateManager mStateManager;
    private GalleryActionBar mActionBar;
    protected MainViewGroup mMainViewGroup;
    private OrientationManager mOrientationManager;
    /**
     * There is one TransitionStore per activity instance, created when the activity is
     * constructed.
     */
    private TransitionStore mTransitionStore = new TransitionStore();
    /**
     * callInUiThread posts to this handler when it is called off the main thread. Nothing here
     * assigns it, so a subclass must set it before that path is used.
     */
    protected Handler mUiHandler;

    @Override
    public Context getAndroidContext() {
        return this;
    }

    public void setGLController(MainViewGroup main) {
    	mMainViewGroup = main;
    }

    @Override
    public MainViewGroup getGLController() {
    	return mMainViewGroup;
    }

    @Override
    public DataManager getDataManager() {
        // The Application must implement GalleryApp, or this cast and the two like it below throw
        // ClassCastException.
        return ((GalleryApp) getApplication()).getDataManager();
    }

    @Override
    public ThreadPool getThreadPool() {
        return ((GalleryApp) getApplication()).getThreadPool();
    }

    @Override
    public GalleryApp getGalleryApplication() {
        return (GalleryApp) getApplication();
    }

    @Override
    public GalleryActionBar getGalleryActionBar() {
        // The action bar is built on the first request and the same instance is returned after
        // that.
        if (mActionBar == null) {
            mActionBar = new GalleryActionBar(this);
        }
        return mActionBar;
    }

    @Override
    public TransitionStore getTransitionStore() {
        return mTransitionStore;
    }

    @Override
    public OrientationManager getOrientationManager() {
        return mOrientationManager;
    }

    @Override
    public StateManager getStateManager() {
        if (mStateManager == null)
            mStateManager = new StateManager(this);
        return mStateManager;
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        // After inflating, caches the view with id gl_root_controller. If the layout lacks that
        // id, the field becomes null, and later lifecycle calls that use it fail.
        mMainViewGroup = (MainViewGroup) findViewById(R.id.gl_root_controller);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only here, so getOrientationManager returns null before onCreate.
        mOrientationManager = new OrientationManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state and data managers resume while the render thread is held. The finally block
        // releases the lock even if a resume throws.
        mMainViewGroup.getGLRoot().lockRenderThread();
        try {
            getStateManager().resume();
            getDataManager().resume();
        } finally {
            mMainViewGroup.getGLRoot().unlockRenderThread();
        }
        // The view group and the orientation manager resume after the lock is released, in the
        // reverse order onPause uses.
        mMainViewGroup.onResume();
        mOrientationManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing mirrors onResume: orientation and the view stop first, then the managers pause
        // under the render lock.
        mOrientationManager.pause();
        mMainViewGroup.onPause();
        mMainViewGroup.getGLRoot().lockRenderThread();
        try {
            getStateManager().pause();
            getDataManager().pause();
        } finally {
            mMainViewGroup.getGLRoot().unlockRenderThread();
        }
        // The shared texture pool is cleared only after the view and the managers have paused.
        ResourceTexturePool.getInstance().clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMainViewGroup.getGLRoot().lockRenderThread();
        try {
            // Only the state manager is destroyed here. The data manager was already paused in
            // onPause.
            getStateManager().destroy();
        } finally {
            mMainViewGroup.getGLRoot().unlockRenderThread();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mMainViewGroup.getGLRoot().lockRenderThread();
        try {
            // super writes the activity's view state, then the state manager adds its own entries
            // to the same Bundle, both under the render lock.
            super.onSaveInstanceState(outState);
            getStateManager().saveState(outState);
        } finally {
            mMainViewGroup.getGLRoot().unlockRenderThread();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        mStateManager.onConfigurationChange(config);
        // Rebuilds the options menu so that it matches the new configuration after the state
        // manager has handled the change.
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mMainViewGroup.getGLRoot().lockRenderThread();
        try {
            // The result does not go to super. The state manager is the only receiver.
            getStateManager().notifyActivityResult(requestCode, resultCode, data);
        } finally {
            mMainViewGroup.getGLRoot().unlockRenderThread();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mMainViewGroup.getGLRoot().lockRenderThread();
        try {
            // The boolean is computed before the finally block runs, so the lock is released after
            // itemSelected returns and before the value reaches the framework.
            return getStateManager().itemSelected(item);
        } finally {
            mMainViewGroup.getGLRoot().unlockRenderThread();
        }
    }

    @Override
    public void onBackPressed() {
        mMainViewGroup.getGLRoot().lockRenderThread();
        try {
            getStateManager().onBackPressed();
        } finally {
            mMainViewGroup.getGLRoot().unlockRenderThread();
        }
    }

    public MainViewGroup getMainViewGroup() {
        return mMainViewGroup;
    }

    public GLRootView getGLRootView() {
        return mMainViewGroup.getGLRootView();
    }

    @Override
    public FlipBox getFlipBox() {
        // The root view must be a GLRootViewFlip, or this cast throws ClassCastException.
        return ((GLRootViewFlip) mMainViewGroup.getGLRootView()).getFlipBox();
    }

    public <T> T callInUiThread(final Callable<T> call) throws Exception {
        // On the main thread the Callable runs directly, so there is no posting and no timeout.
        if (isMainThread()) {
            return call.call();
        } else {
            Log.e(TAG, "callInUiThread 0");
            // FutureTask is a Runnable, so the handler can run it on its looper, and get() returns
            // its result or throws ExecutionException wrapping the Callable's exception.
            FutureTask<T> task = new FutureTask<T>(call);
            Log.e(TAG, "callInUiThread 1");
            mUiHandler.post(task);
            Log.e(TAG, "callInUiThread 2");
            // Waits at most one second. If the main thread is busy for, say, 1.5 s, get throws
            // TimeoutException, but the posted task stays queued and still runs later.
            return task.get(1, TimeUnit.SECONDS);
        }
    }

    public boolean isMainThread() {
        // A thread with no Looper gets null from myLooper, so this returns false for it.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
