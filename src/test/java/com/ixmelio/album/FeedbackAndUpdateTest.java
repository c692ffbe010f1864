/*
 * Checks feedback and update checks against a local AlbumServer started in each test. The feedback
 * test opens the form from settings, expects one toast for an empty submit and another for a sent
 * one, and then finds the text in the server's feedback. The update test publishes a release with
 * the installed version code, then one above it, and follows the dialog and notification to the
 * downloaded file.
 */
package com.ixmelio.album;

import static com.ixmelio.album.SecretSpaceTest.start;
import static com.ixmelio.album.SecretSpaceTest.waitFor;
import static com.ixmelio.album.SecretSpaceTest.waitForStart;
import static com.ixmelio.album.SecretSpaceTest.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.ixmelio.album.server.AlbumServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndUpdateTest {

    @Test
    public void recommendSendsFeedbackToServer() throws Exception {
        AlbumServer server = AlbumServer.start();
        SettingActivity s = start(SettingActivity.class, new Intent());
        s.findViewById(R.id.recommend).performClick();
        // The settings click only records a start; the recorded intent is used to build the
        // activity.
        RecommendActivity r = start(RecommendActivity.class, waitForStart(s, RecommendActivity.class));
        r.findViewById(R.id.recommend_btn_submit).performClick();
        waitForToast("反馈内容不能为空");
        ((EditText) r.findViewById(R.id.recommend_et_content)).setText("多一些相框");
        r.findViewById(R.id.recommend_btn_submit).performClick();
        waitForToast("用户反馈提交成功！");
        assertTrue(server.feedback.contains("多一些相框"));
    }

    @Test
    public void aboutChecksForUpdateAndDownloads() throws Exception {
        AlbumServer server = AlbumServer.start();
        AboutusActivity a = start(AboutusActivity.class, new Intent());
        int installed = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode;
        // Same version code as installed, so the check reports that no update is needed.
        server.publish(installed, "1.0", "瓶子相册", "", new byte[] { 1 });
        a.findViewById(R.id.app_logo).performClick();
        waitForToast("现在已经是最新版本");

        // 100000 bytes with a nonzero last byte, so the byte compare fails if the file is cut
        // short.
        byte[] apk = new byte[100000];
        apk[99999] = 7;
        server.publish(installed + 1, "2.0", "瓶子相册", "更快更稳", apk);
        a.findViewById(R.id.app_logo).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更快更稳", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 carries the download's title; the wait ends once that title is the
        // finished text.
        waitFor(() -> shadowOf(nm).getNotification(0) != null && "下载完成".equals(
                shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE)));
        // The download is looked for in the ixmelio folder on mounted external storage, else in
        // the cache dir.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), "ixmelio") : a.getCacheDir();
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, "YingMiLeDemo.apk").toPath()));
    }
}
