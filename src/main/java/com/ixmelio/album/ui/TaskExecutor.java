/*
 * onMenuClicked collects the paths, either the single target when one is set or else the
 * selection, optionally after a confirm dialog. start hands them to a Worker thread, which runs
 * execute on each path and reports progress. startNetAction sends one album-server request; sync
 * instead goes to the worker. Each run ends in complete, which posts to the main looper to close
 * the progress dialog, leave selection mode when allowed and report the result. Requests that fail
 * in transit are kept as URLs in shared preferences, and doBackupUrlTask resends them, dropping
 * each one that gets a response. pause cancels the current worker, waiting for it first when it
 * was started with waitOnStop.
 */
package com.ixmelio.album.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixmelio.album.AlbumApp;
import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.NetContectHelper;
import com.ixmelio.album.PutPhotoActivity;
import com.ixmelio.album.R;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.data.MediaObject;
import com.ixmelio.album.data.Path;
import com.ixmelio.album.data.Photo;
import com.ixmelio.album.data.RecycledPhoto;
import com.ixmelio.album.data.SecretAlbum;
import com.ixmelio.album.util.MediaSetUtils;
import com.ixmelio.kuaipan.api.KuaipanHelper;
import com.ixmelio.kuaipan.data.KuaipanContext;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the pages' menu actions on the selected items (or on the target path) in the background,
 * and the album server's requests. Results reach the listener on the UI thread: 1 success,
 * 2 failure, 4 no network.
 */
public class TaskExecutor {
    private static final String TAG = "TaskExecutor";
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILURE = 2;
    private static final int RESULT_NO_NETWORK = 4;
    private static final String PREFS_BACKUP = "backup_url";
    private static final String KEY_URLS = "urls";

    public interface ProgressListener {
        void onProgressUpdate(int index);

        void onProgressComplete(int result);

        void onConfirmDialogShown();

        void onConfirmDialogDismissed(boolean confirmed);
    }

    private final Activity mActivity;
    private final SelectionManager mSelectionManager;
    /**
     * Bound to the main looper, so results and progress reach listeners on the UI thread whichever
     * thread posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsLeaveSelectionModeOnComplete = true;
    /**
     * Path of the secret album that action_import_secret imports into.
     */
    private String mSource;
    /**
     * When set, an action applies to this path alone and the selection is ignored.
     */
    private String mTarget;
    /**
     * The worker that pause acts on; set by start and cleared by pause.
     */
    private Worker mWorker;
    private ProgressDialog mDialog;

    public TaskExecutor(Activity activity) {
        this(activity, null);
    }

    public TaskExecutor(Activity activity, SelectionManager selectionManager) {
        mActivity = activity;
        mSelectionManager = selectionManager;
    }

    public SelectionManager getSelectionManager() {
        return mSelectionManager;
    }

    public void setIsleaveSelectionModeOnComplete(boolean leave) {
        mIsLeaveSelectionModeOnComplete = leave;
    }

    public void setExecutorSource(String path) {
        mSource = path;
    }

    public void setTarget(String path) {
        mTarget = path;
    }

    /**
     * Type 2 gives images and type 4 gives video; any other type gives every type.
     */
    public static String getMimeType(int mediaType) {
        switch (mediaType) {
        case 2:
            return "image/*";
        case 4:
            return "video/*";
        default:
            return "*/*";
        }
    }

    /** A non-null confirm message is asked first; the action runs only when the user agrees. */
    public void onMenuClicked(final int action, String confirmMsg, final ProgressListener listener) {
        // Without a message, the action runs at once, with no confirm dialog and no progress
        // dialog.
        if (confirmMsg == null) {
            onMenuClicked(action, listener, false, false);
            return;
        }
        final MyDialog dialog = new MyDialog(mActivity, R.style.MyDialog);
        dialog.setTitleText(mActivity.getString(R.string.comfirmation));
        dialog.setContent(confirmMsg);
        dialog.setButtonClickListener(new MyDialog.OnButtonClickListener() {
            // The left button cancels: the listener hears false and nothing runs.
            public void onLeftButtonClick() {
                dialog.dismiss();
                if (listener != null) listener.onConfirmDialogDismissed(false);
            }

            public void onRightButtonClick() {
                dialog.dismiss();
                if (listener != null) listener.onConfirmDialogDismissed(true);
                // The right button confirms; the action then runs without waiting on stop and
                // without a progress dialog.
                onMenuClicked(action, listener, false, false);
            }
        });
        dialog.show();
        if (listener != null) listener.onConfirmDialogShown();
    }

    public void onMenuClicked(int action, ProgressListener listener, boolean waitOnStop,
            boolean showDialog) {
        ArrayList<Path> paths = new ArrayList<Path>();
        if (mTarget != null) {
            paths.add(Path.fromString(mTarget));
        } else {
            paths.addAll(mSelectionManager.getSelected(false));
        }
        SecretAlbum secret = ((AlbumApp) mActivity.getApplication()).getDefaultSecretAlbum();
        // Only put_to_secret with no default album and a non-empty path list is diverted here, so
        // execute only reaches put_to_secret when a default album exists.
        if (action == R.id.action_put_to_secret && secret == null && !paths.isEmpty()) {
            // No album chosen to always receive photos: the user picks and unlocks one.
            Intent intent = new Intent(mActivity, PutPhotoActivity.class);
            // Only the first path is handed to PutPhotoActivity.
            intent.putExtra(PutPhotoActivity.KEY_TARGETPATH, paths.get(0).toString());
            mActivity.startActivity(intent);
            // On this path the listener gets no onProgressComplete.
            leaveSelectionMode();
            return;
        }
        start(action, paths, listener, waitOnStop, showDialog);
    }

    public void startNetAction(int action, Map<String, String> params, ProgressListener listener) {
        startNetAction(action, params, listener, false, false);
    }

    public void startNetAction(int action, Map<String, String> params,
            final ProgressListener listener, boolean waitOnStop, boolean showDialog) {
        // Sync takes no params or paths and runs on the worker; start checks the network for it.
        if (action == R.id.action_sync) {
            start(action, new ArrayList<Path>(), listener, waitOnStop, showDialog);
            return;
        }
        // The other net actions check the network here and report 4 without sending anything.
        if (!NetContectHelper.checkNet(mActivity)) {
            complete(listener, RESULT_NO_NETWORK);
            return;
        }
        // A one-element array lets the error listener read the URL, which is filled in only after
        // the request call returns.
        final String[] url = new String[1];
        Response.Listener<JSONObject> onResponse = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                // The server's result field decides: 1 means success. Anything else, including a
                // missing field (optInt gives 0), means failure.
                complete(listener, response.optInt("result") == RESULT_SUCCESS
                        ? RESULT_SUCCESS : RESULT_FAILURE);
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // The request did not get through: keep it for doBackupUrlTask.
                keepBackupUrl(url[0], true);
                complete(listener, RESULT_FAILURE);
            }
        };
        NetContectHelper helper = NetContectHelper.getInstance(mActivity.getApplicationContext());
        try {
            if (action == R.id.action_bindemail) {
                helper.bindEmial(params, onResponse, onError);
            } else if (action == R.id.action_modifypassword) {
                helper.modifyPassword(params, onResponse, onError);
            } else if (action == R.id.action_findpassword) {
                helper.findpassword(params, onResponse, onError);
            } else {
                // Every other action id is sent as feedback.
                helper.feedback(params, onResponse, onError);
            }
            // Read straight after the call, so it is the URL of the request just made.
            url[0] = NetContectHelper.getCurrentRequestUrl();
        } catch (Exception e) {
            Log.w(TAG, "net action failed: " + e);
            complete(listener, RESULT_FAILURE);
        }
    }

    /** Sends again the album server requests that failed to get through. */
    public void doBackupUrlTask() {
        // Each stored URL is resent by GET with no error listener, so a URL that fails again stays
        // for the next run.
        for (final String url : getBackup().getStringSet(KEY_URLS, new HashSet<String>())) {
            Response.Listener<JSONObject> onSent = new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    // A URL is dropped only once a response arrives.
                    keepBackupUrl(url, false);
                }
            };
            NetContectHelper.getInstance(mActivity.getApplicationContext())
                    .jsonRequestByGet(null, onSent, null, url);
        }
    }

    public void pause() {
        if (mWorker != null) {
            // With waitOnStop, pause blocks until the worker has run every path. Otherwise it only
            // sets mCancelled, which stops the loop before the next path and keeps complete from
            // running.
            if (mWorker.mWaitOnStop) {
                try {
                    mWorker.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            mWorker.mCancelled = true;
            mWorker = null;
        }
        dismissDialog();
    }

    private SharedPreferences getBackup() {
        return mActivity.getApplicationContext().getSharedPreferences(PREFS_BACKUP,
                Context.MODE_PRIVATE);
    }

    private void keepBackupUrl(String url, boolean keep) {
        // The set is copied before editing, since SharedPreferences does not allow changing the
        // set it returns.
        Set<String> urls = new HashSet<String>(getBackup().getStringSet(KEY_URLS,
                new HashSet<String>()));
        if (keep) urls.add(url); else urls.remove(url);
        getBackup().edit().putStringSet(KEY_URLS, urls).apply();
    }

    private void start(int action, ArrayList<Path> paths, ProgressListener listener,
            boolean waitOnStop, boolean showDialog) {
        // An empty path list fails at once, except for sync.
        if (paths.isEmpty() && action != R.id.action_sync) {
            complete(listener, RESULT_FAILURE);
            return;
        }
        // Only these cloud actions need the network; local actions run offline.
        boolean cloud = action == R.id.action_sync || action == R.id.action_upload
                || action == R.id.action_yun_delete;
        if (cloud && !NetContectHelper.checkNet(mActivity)) {
            complete(listener, RESULT_NO_NETWORK);
            return;
        }
        if (showDialog) {
            // Any earlier dialog is closed first, so mDialog holds at most one. The new dialog is
            // indeterminate and cannot be cancelled.
            dismissDialog();
            mDialog = ProgressDialog.show(mActivity, null,
                    mActivity.getString(R.string.loading), true, false);
        }
        mWorker = new Worker(action, paths, listener, waitOnStop);
        mWorker.start();
    }

    private void complete(final ProgressListener listener, final int result) {
        // Posted even when called on the UI thread, so the listener runs after the current code
        // returns.
        mHandler.post(new Runnable() {
            public void run() {
                dismissDialog();
                leaveSelectionMode();
                if (listener != null) listener.onProgressComplete(result);
            }
        });
    }

    private void leaveSelectionMode() {
        // Callers can turn this off, and with no selection manager there is nothing to leave.
        if (mIsLeaveSelectionModeOnComplete && mSelectionManager != null) {
            mSelectionManager.leaveSelectionMode();
        }
    }

    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private class Worker extends Thread {
        private final int mAction;
        private final ArrayList<Path> mPaths;
        private final ProgressListener mListener;
        private final boolean mWaitOnStop;
        /**
         * Volatile because pause sets it on the UI thread while the worker thread reads it.
         */
        private volatile boolean mCancelled;

        Worker(int action, ArrayList<Path> paths, ProgressListener listener, boolean waitOnStop) {
            mAction = action;
            mPaths = paths;
            mListener = listener;
            mWaitOnStop = waitOnStop;
        }

        @Override
        public void run() {
            int result = RESULT_SUCCESS;
            try {
                if (mAction == R.id.action_sync) {
                    sync();
                } else {
                    // A path that fails marks the whole run as failed, but the remaining paths
                    // still run.
                    for (int i = 0; i < mPaths.size() && !mCancelled; i++) {
                        if (!execute(mAction, mPaths.get(i))) result = RESULT_FAILURE;
                        // Progress counts the paths done: after the third path the index is 3.
                        progress(i + 1);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "action failed: " + e);
                // An exception ends the remaining paths and reports failure.
                result = RESULT_FAILURE;
            }
            // A cancelled worker reports no result; pause has already closed the dialog.
            if (!mCancelled) complete(mListener, result);
        }

        private void progress(final int index) {
            mHandler.post(new Runnable() {
                public void run() {
                    // Cancellation is checked again on the UI thread, since the post may run after
                    // pause.
                    if (mListener != null && !mCancelled) mListener.onProgressUpdate(index);
                }
            });
        }

        /** Brings the cloud files that are not here yet into the cloud album's folder. */
        private void sync() {
            KuaipanHelper cloud = KuaipanContext.getInstance();
            File dir = new File(Environment.getExternalStorageDirectory(), "kuaipan");
            int index = 0;
            // Files already in the folder are skipped and not counted. Once cancelled, the
            // remaining names are only skipped.
            for (String name : cloud.list()) {
                File file = new File(dir, name);
                if (mCancelled || file.exists()) continue;
                // A failed download throws, and run turns that into failure.
                if (!cloud.download(name, file)) throw new IllegalStateException(name);
                // Each download is registered with the local media data, using the file's
                // modification time.
                MediaSetUtils.updateLocalMediaHouse(mActivity, file.getAbsolutePath(),
                        getApp().getDataManager(), file.lastModified());
                // Progress counts only the files actually downloaded.
                progress(++index);
            }
        }
    }

    private GalleryApp getApp() {
        return (GalleryApp) mActivity.getApplication();
    }

    private boolean execute(int action, Path path) {
        DataManager dm = getApp().getDataManager();
        MediaObject object = dm.getMediaObject(path);
        // Returns true for every action except when the upload or the cloud delete fails. An
        // exception, such as a failed cast, goes up to run.
        if (action == R.id.action_like) {
            ((Photo) object).changeLike();
        } else if (action == R.id.action_remove && path.toString().startsWith("/secret/")) {
            // Out of the secret album, back to where the photo came from.
            getApp().getSecretMediaProvider().exportImage(path);
        } else if (action == R.id.action_remove || action == R.id.action_delete) {
            // A public photo goes to the recycle bin; a recycled or secret one is gone for good.
            object.delete(mActivity.getApplication());
        } else if (action == R.id.action_rotate_cw || action == R.id.action_rotate_ccw) {
            ((Photo) object).rotate(action == R.id.action_rotate_cw ? 90 : -90);
        } else if (action == R.id.action_recovery) {
            ((RecycledPhoto) object).export();
        } else if (action == R.id.action_put_to_secret) {
            ((AlbumApp) mActivity.getApplication()).getDefaultSecretAlbum().importMedia(1, path);
        } else if (action == R.id.action_import_secret) {
            ((SecretAlbum) dm.getMediaObject(mSource)).importMedia(1, path);
        } else if (action == R.id.action_upload) {
            // The upload's result becomes this path's result.
            return KuaipanContext.getInstance().upload(((Photo) object).filePath);
        } else {
            // action_yun_delete: off the cloud, then off this device.
            Photo photo = (Photo) object;
            // The cloud copy is removed by file name. If that fails, the local file and its media
            // entry are kept.
            if (!KuaipanContext.getInstance().delete(new File(photo.filePath).getName())) {
                return false;
            }
            new File(photo.filePath).delete();
            // The media store row is removed by the photo's id so the gallery no longer lists it.
            mActivity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "_id=?", new String[] { String.valueOf(photo.id) });
        }
        return true;
    }
}
