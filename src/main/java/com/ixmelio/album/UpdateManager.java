/*
 * Checks for a newer app version through StatUpdateAgent and, if one is found, asks the user in a
 * dialog. Confirming picks a save directory, posts a progress notification with id 0 and submits a
 * DownlaodTask to the app thread pool. The task runs downloadUpdateFile, which streams the APK to
 * disk and refreshes the same notification in steps of ten percent. It then sends a
 * DOWNLOAD_COMPLETE or DOWNLOAD_FAIL message to updateHandler. The handler turns the notification
 * into a tap-to-install entry or a failure notice. appName, saveFileName, mBuilder and
 * updateNotificationManager are set before the task starts, and both the worker and the handler
 * read them.
 */
package com.ixmelio.album;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.KirinConfig;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;
import com.ixmelio.album.util.ThreadPool;
import com.ixmelio.album.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdateManager implements CheckUpdateListener, PostChoiceListener {

    private static final String TAG = "UpdateManager";

    /**
     * The dialog, the notifications, the storage paths and the agent calls are all built on this
     * context.
     */
    private Context mContext;

    /**
     * These two fields point back at this instance, so the agent's callbacks arrive on the methods
     * below.
     */
    private CheckUpdateListener mCheckUpdateResponse;
    private PostChoiceListener mPostUpdateChoiceListener;

    /**
     * When true, an up-to-date result shows a toast; when false, that result is silent.
     */
    private boolean mShowToastIsNew;

    private String saveDir;
    private String saveFileName;
    private String appName;

    private NotificationManager updateNotificationManager = null;
    private Notification.Builder mBuilder = null;
    // 通知栏跳转Intent
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;

    /**
     * The progress value last shown on the notification bar, raised in steps of ten.
     */
    int downloadCount = 0;
    /**
     * Byte offset to resume from. A positive value adds a range header to the request.
     */
    int currentSize = 0;
    /**
     * Bytes written so far. It is returned by downloadUpdateFile and keeps adding up across calls
     * on the same instance.
     */
    long totalSize = 0;
    /**
     * Content length reported by the server, used as the divisor for the percentage.
     */
    int updateTotalSize = 0;

    public UpdateManager(Context context) {
        mContext = context;

        mCheckUpdateResponse = this;
        mPostUpdateChoiceListener = this;
    }

    public static UpdateManager newInstance(Context context) {
        return new UpdateManager(context);
    }

    public void checkUpdate(boolean showToastIsNew) {
        mShowToastIsNew = showToastIsNew;
        // The result arrives in checkUpdateResponse through the listener set in the constructor.
        StatUpdateAgent.checkUpdate(mContext, true, mCheckUpdateResponse);
    }

    @Override
    public void PostUpdateChoiceResponse(JSONObject response) {
    }

    @Override
    public void checkUpdateResponse(KirinCheckState stat,
            HashMap<String, String> dataContainer) {

        // Only NEWER_VERSION_FOUND leads to the dialog. A check error is only logged.
        if (stat == KirinCheckState.ALREADY_UP_TO_DATE) {
            Log.d("demodemo", "stat == KirinCheckState.ALREADY_UP_TO_DATE");
            if (mShowToastIsNew) {
                ToastUtil.show("现在已经是最新版本");
            }
        } else if (stat == KirinCheckState.ERROR_CHECK_VERSION) {
            Log.d("demodemo", "KirinCheckState.ERROR_CHECK_VERSION");
        } else if (stat == KirinCheckState.NEWER_VERSION_FOUND) {
            Log.d("demodemo", "KirinCheckState.NEWER_VERSION_FOUND"
                    + dataContainer.toString());

            String updateType = dataContainer.get("updatetype");
            String noteInfo = dataContainer.get("note");
            String time = dataContainer.get("time");
            String version = dataContainer.get("version");
            String buildId = dataContainer.get("buildid");
            String attach = dataContainer.get("attach");

            // appName is stored in a field because the notification title and the install text use
            // it after the dialog closes.
            appName = dataContainer.get("appname");
            String appUrl = dataContainer.get("appurl");

            doUpdate(appUrl, noteInfo);
        }
    }

    public void doUpdate(final String downloadUrl, final String content) {

        showNewerVersionFoundDialog(downloadUrl, content);
    }

    private void showNewerVersionFoundDialog(final String downloadUrl,
            final String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("版本升级");
        builder.setMessage(content);

        builder.setPositiveButton("现在升级",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(android.content.DialogInterface dialog,
                            int which) {
                        // The choice is reported to the agent before the download starts. Its
                        // reply goes to PostUpdateChoiceResponse, which has an empty body.
                        StatUpdateAgent.postUserChoice(mContext,
                                KirinConfig.CONFIRM_UPDATE,
                                mPostUpdateChoiceListener);
                        dialog.dismiss();

                        // 下载新版本apk并安装
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            // The APK is saved under an ixmelio folder on external storage when
                            // that storage is mounted, otherwise in the app cache directory.
                            saveDir = Environment
                                    .getExternalStorageDirectory() + "/ixmelio/";
                        } else {
                            saveDir = mContext.getCacheDir().getPath() + "/";
                        }
                        saveFileName = saveDir + "YingMiLeDemo.apk";

                        updateNotificationManager = (NotificationManager) mContext
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        // 设置通知栏PendingIntent实例，用于跳转
                        updateIntent = new Intent(mContext, Gallery.class);
                        // At first, tapping the notification opens Gallery. The handler later
                        // replaces this with the install intent.
                        updatePendingIntent = PendingIntent.getActivity(
                                mContext, 0, updateIntent, 0);

                        mBuilder = new Notification.Builder(mContext);

                        // The notification starts at 0% with auto cancel off, so the entry stays
                        // until the handler updates it.
                        mBuilder.setContentIntent(updatePendingIntent)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(false).setContentTitle(appName)
                                .setContentText("0%");

                        // 发出Notification信号通知
                        updateNotificationManager.notify(0, mBuilder.build());

                        // 开启线程下载更新文件
                        AlbumApp.app.getThreadPool().submit(new DownlaodTask(downloadUrl, saveFileName));
                    }
                });

        builder.setNegativeButton("暂不升级",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(android.content.DialogInterface dialog,
                            int which) {
                        StatUpdateAgent.postUserChoice(mContext,
                                KirinConfig.LATER_UPDATE,
                                mPostUpdateChoiceListener);
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public long downloadUpdateFile(String downUrl, File saveFile)
            throws Exception {
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(downUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent",
                    "PacificHttpClient");
            // Asks the server for the bytes after currentSize; for example, 1024 gives
            // bytes=1024-.
            if (currentSize > 0) {
                httpConnection.setRequestProperty("RANGE", "bytes="
                        + currentSize + "-");
            }
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);
            // The length is read before the response code is checked, and only a 404 throws at
            // this point.
            updateTotalSize = httpConnection.getContentLength();
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }
            is = httpConnection.getInputStream();
            saveFile.getParentFile().mkdirs();
            // The file is opened without append, so each call overwrites what was saved before.
            fos = new FileOutputStream(saveFile, false);
            byte[] buffer = new byte[4096];
            int readsize = 0;
            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // 为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次
                if (downloadCount == 0
                        || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
                    // The first chunk always notifies. After that, an update needs the percentage
                    // to exceed downloadCount by more than ten. For example, with downloadCount at
                    // 10 it waits for 21 percent; the bar then shows 20 while the text shows the
                    // real 21%.
                    downloadCount += 10;

                    mBuilder.setSmallIcon(R.drawable.ic_launcher)
                            .setOngoing(true)
                            .setAutoCancel(false)
                            .setContentTitle("正在下载")
                            .setContentText(
                                    new StringBuilder().append(
                                            (int) (totalSize * 100
                                                    / updateTotalSize))
                                            .append("%").toString())
                            .setProgress(100, downloadCount, false);

                    // 下载中更新通知栏
                    updateNotificationManager.notify(0, mBuilder.build());
                }
            }
        } finally {
            // Cleanup runs on both success and failure. The total is returned only when no
            // exception escaped.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return totalSize;
    }

    // 下载更新文件
    private class DownlaodTask implements ThreadPool.Job<Void> {

        private String donwLoadUrl;
        private String saveFileName;
        /**
         * The message is taken from updateHandler when the task is built and starts as
         * DOWNLOAD_COMPLETE. The catch block switches it to DOWNLOAD_FAIL before sending.
         */
        Message message = updateHandler.obtainMessage();

        public DownlaodTask(String donwLoadUrl, String saveFileName) {
            this.donwLoadUrl = donwLoadUrl;
            this.saveFileName = saveFileName;
            message.what = DOWNLOAD_COMPLETE;
        }

        @Override
        public Void run(ThreadPool.JobContext jc) {
            try {
                long downloadSize = downloadUpdateFile(donwLoadUrl, new File(
                        saveFileName));
                // A zero total sends no message, so the notification keeps showing its last
                // progress.
                if (downloadSize > 0) {

                    // 下载完成通知安装
                    updateHandler.sendMessage(message);
                }
            } catch (Exception e) {
                Log.e(TAG, "failed to execute DownlaodTask");
                e.printStackTrace();

                // 下载失败通知
                message.what = DOWNLOAD_FAIL;
                updateHandler.sendMessage(message);
            }
            return null;
        }
    }

    /**
     * Built with no looper argument, so it binds to the thread that created this UpdateManager and
     * handles messages there, not on the download worker.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:

                    // 点击安装PendingIntent
                    Uri uri = Uri.fromFile(new File(saveFileName));
                    // From here on, tapping the notification installs the file at saveFileName,
                    // which is given the package archive MIME type.
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri,
                            "application/vnd.android.package-archive");

                    updatePendingIntent = PendingIntent.getActivity(mContext,
                            0, installIntent, 0);

                    // Plays a sound, makes the entry no longer ongoing, lets it cancel when tapped
                    // and shows the bar full at 100 of 100.
                    mBuilder.setContentIntent(updatePendingIntent)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setOngoing(false).setAutoCancel(true)
                            .setContentTitle("下载完成")
                            .setContentText("点击安装:" + appName)
                            .setProgress(100, 100, false);

                    updateNotificationManager.notify(0, mBuilder.build());
                    break;

                case DOWNLOAD_FAIL:

                    // 下载失败
                    mBuilder.setSmallIcon(R.drawable.ic_launcher)
                            .setContentText("下载失败!").setOngoing(false)
                            .setAutoCancel(true);

                    // Reuses id 0, so the failure text replaces the progress entry, which the user
                    // can now dismiss.
                    updateNotificationManager.notify(0, mBuilder.build());
                    break;

                default:
                    break;
            }
        }
    };
}
