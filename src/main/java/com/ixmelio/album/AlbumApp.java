/*
 * Acts as the process-wide Application and GalleryApp: onCreate records the screen size, publishes
 * itself in the static app field, starts a background HandlerThread and sets up shared utilities.
 * The data manager, thread pool, media providers, secret set and preferences config are each
 * created on the first getter call and reused after that. Toast and progress helpers let code
 * without an activity show UI, with toasts posted to the background handler.
 */
package com.ixmelio.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixmelio.album.data.ConfigMediaProvider;
import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.data.LocalMediaProvider;
import com.ixmelio.album.data.RecycledMediaProvider;
import com.ixmelio.album.data.SecretAlbum;
import com.ixmelio.album.data.SecretHouseSet;
import com.ixmelio.album.data.SecretMediaProvider;
import com.ixmelio.album.ui.ResourceTexturePool;
import com.ixmelio.album.util.GalleryUtils;
import com.ixmelio.album.util.LockPatternUtils;
import com.ixmelio.album.util.ThreadPool;
import com.ixmelio.album.util.ToastUtil;

public class AlbumApp extends Application implements GalleryApp {
    /**
     * Set in onCreate, so it is null until the Application has been created.
     */
    public static AlbumApp app;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean DEBUG = true;

    private SecretMediaProvider mSecretDataProvider;
    private LocalMediaProvider mLocalDataProvider;
    private RecycledMediaProvider mRecycledDataProvider;
    private ConfigMediaProvider mConfigProvider;

    private DataManager mAlbumManager;
    private ThreadPool mThreadPool;
    private SharedPreferencesConfig mSharedPreferencesConfig;
    private SecretHouseSet mSecretHouseSet;
    private SecretAlbum mDefaultSecretAlbum;
    private LockPatternUtils mLockPatternUtils;

    /**
     * Started in onCreate. Its Looper backs mHandler, so work posted there runs off the main
     * thread.
     */
    private HandlerThread mHandlerThread = new HandlerThread("AppHandlerThread");
    private ProgressDialog pd;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        WindowManager wManager = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(dm);
        // widthPixels and heightPixels follow the orientation at startup. For example, a portrait
        // phone passes the short side as the width.
        Config.setScreenSize(dm.widthPixels, dm.heightPixels);
        app = this;
        // The thread must be started before getLooper, which blocks until the thread's Looper is
        // ready.
        mHandlerThread.start();

        GalleryUtils.initialize(this);
        // This handler is bound to AppHandlerThread, not to the main looper.
        mHandler = new Handler(mHandlerThread.getLooper());

        // Creates the singleton texture pool that AbstractAppActivity.onPause later clears.
        ResourceTexturePool.newInstance(this);
        mLockPatternUtils = new LockPatternUtils(this);

        ToastUtil.init(getApplicationContext());
        // Called for its side effect of creating the preferences config. It must run after app =
        // this, because the getter passes the static app field.
        getSharedPreferencesConfig();
        StatService.setDebugOn(false);
    }

    /**
     * Returns the AppHandlerThread handler, the same instance on each call once onCreate has set
     * it.
     */
    @Override
    public Handler getMainHandler() {
        // Spin until onCreate has set up the handler
        while (mHandler == null) {

        }
        return mHandler;
    }
    
    public void showToast(final String string, final int duration) {
        // The toast is made and shown on AppHandlerThread, which has its own Looper, so showToast
        // can be called from any thread after onCreate. duration is passed straight to
        // Toast.makeText.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), string, duration).show();
            }
        });
    }

    /**
     * Reuses one dialog across calls. This is the application context, not an activity, so the
     * dialog is a system alert window, which needs no activity's window token.
     */
    public void showProgress(String title, String message) {
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Each call replaces the title and message. Calling again while the dialog is visible only
        // updates its text.
        pd.setTitle(title);
        pd.setMessage(message);
        pd.show();
    }

    protected void dismissProgress() {
        if (pd != null) {
            // A successful dismiss nulls pd, so the next showProgress builds a new dialog. If
            // dismiss throws, the exception is ignored and pd is kept for reuse.
            try {
                pd.dismiss();
                pd = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Needs an Activity for the dialog's window. The positive button has a null listener, so
     * pressing it only closes the dialog.
     */
    public static void showDialog(Activity context, String strTitle, String strText, int icon) {
        AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
        tDialog.setIcon(icon);
        tDialog.setTitle(strTitle);
        tDialog.setMessage(strText);
        tDialog.setPositiveButton(R.string.ensure, null);
        tDialog.show();
    }

    @Override
    public ThreadPool getThreadPool() {
        // Each lazy getter in this class follows the same pattern: it builds the object on the
        // first call and then returns that instance.
        if (mThreadPool == null) {
            mThreadPool = new ThreadPool();
        }
        return mThreadPool;
    }

    @Override
    public DataManager getDataManager() {
        if (mAlbumManager == null) {
            mAlbumManager = new DataManager(this);
            // The source map is initialized before the manager is first returned, so callers never
            // get a DataManager without it.
            mAlbumManager.initializeSourceMap();
        }
        return mAlbumManager;
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public SecretMediaProvider getSecretMediaProvider() {
        if (mSecretDataProvider == null) {
            mSecretDataProvider = new SecretMediaProvider(this);
        }
        return mSecretDataProvider;
    }

    @Override
    public SecretHouseSet getSecretHouseSet() {
        if (mSecretHouseSet == null) {
            mSecretHouseSet = new SecretHouseSet(this);
        }
        return mSecretHouseSet;
    }

     @Override
     public SharedPreferencesConfig getSharedPreferencesConfig() {
     if (mSharedPreferencesConfig == null) {
     mSharedPreferencesConfig = new SharedPreferencesConfig(app);
     }
     return mSharedPreferencesConfig;
     }

    public SecretAlbum getDefaultSecretAlbum() {
        // Null until setDefaultSecret is called.
        return mDefaultSecretAlbum;
    }

    public void setDefaultSecret(SecretAlbum secret) {
        mDefaultSecretAlbum = secret;
    }

    @Override
    public RecycledMediaProvider getRecycledMediaProvider() {
        if (mRecycledDataProvider == null) {
            mRecycledDataProvider = new RecycledMediaProvider(this);
        }
        return mRecycledDataProvider;
    }

    @Override
    public LocalMediaProvider getLocalMediaProvider() {
        if (mLocalDataProvider == null) {
            mLocalDataProvider = new LocalMediaProvider(this);
        }
        return mLocalDataProvider;
    }

    @Override
    public ConfigMediaProvider getConfigMediaProvider() {
        if (mConfigProvider == null) {
            mConfigProvider = new ConfigMediaProvider(this);
        }
        return mConfigProvider;
    }

    public LockPatternUtils getLockPatternUtils() {
        // Created in onCreate, so it is null before the Application has been created.
        return mLockPatternUtils;
    }

}
