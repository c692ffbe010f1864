/*
 * Drives the settings screen and the screens it opens under Robolectric, clicking real views and
 * checking the intent, dialog, toast, visibility or finishing state that each click produces.
 * Activities are built through the shared start helper from SecretSpaceTest. A screen reached by a
 * click is followed by passing the intent caught by waitForStart back to start, so each test walks
 * through one screen change at a time.
 */
package com.ixmelio.album;

import static com.ixmelio.album.SecretSpaceTest.start;
import static com.ixmelio.album.SecretSpaceTest.waitFor;
import static com.ixmelio.album.SecretSpaceTest.waitForStart;
import static com.ixmelio.album.SecretSpaceTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each test that needs the settings screen builds a fresh one with an empty intent, so no
     * activity state carries over between tests.
     */
    private static SettingActivity settings() {
        return start(SettingActivity.class, new Intent());
    }

    @Test
    public void shareOpensChooserWithText() throws Exception {
        SettingActivity s = settings();
        s.findViewById(R.id.sharefriends).performClick();
        // getNextStartedActivity hands back the intent the click recorded without launching
        // anything. The share button must wrap its send intent in a chooser, and the send intent
        // carries the fixed share text as its extra.
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("快来下载瓶子相册吧！"));
    }

    @Test
    public void clearCacheAsksThenDeletesCacheFilesOnly() throws Exception {
        // The directory and files exist before the activity starts: one file named with the "c."
        // prefix that BlobCache files carry, and one ordinary photo. This lets the test show that
        // clearing removes only the first.
        File dir = new File(Environment.getExternalStorageDirectory(), "ixmelio/1");
        dir.mkdirs();
        File cache = new File(dir, "c.12"), photo = new File(dir, "photo.jpg");
        assertTrue(cache.createNewFile() && photo.createNewFile());
        SettingActivity s = settings();
        s.findViewById(R.id.clearcache).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing is deleted until the user confirms, so the dialog must be showing while the
        // cache file still exists.
        assertTrue(dialog.isShowing() && cache.exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion is not checked until the success toast appears, so the file checks below
        // run only after clearing has finished.
        waitForToast("清空成功");
        assertFalse(cache.exists());
        assertTrue(photo.exists());
    }

    @Test
    public void recycleBoxOpensRecycleActivity() throws Exception {
        SettingActivity s = settings();
        s.findViewById(R.id.recyclebox).performClick();
        // waitForStart returns the intent SettingActivity tried to launch, and start turns it into
        // a real RecycleActivity so its state stack can be inspected.
        RecycleActivity r = start(RecycleActivity.class, waitForStart(s, RecycleActivity.class));
        assertTrue(r.getStateManager().getTopState() instanceof RecyclePage);
    }

    @Test
    public void helpShowsGuideAndTapHidesIt() throws Exception {
        SettingActivity s = settings();
        View guide = s.findViewById(R.id.guide);
        s.findViewById(R.id.help).performClick();
        assertEquals(View.VISIBLE, guide.getVisibility());
        // One ACTION_DOWN event, with equal down and event times, is enough to dismiss the guide.
        // waitFor polls because the guide may be hidden after the touch rather than within it.
        long t = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor(() -> guide.getVisibility() == View.GONE);
    }

    @Test
    public void aboutOpensAboutusWithVersion() throws Exception {
        SettingActivity s = settings();
        s.findViewById(R.id.aboutus).performClick();
        AboutusActivity a = start(AboutusActivity.class, waitForStart(s, AboutusActivity.class));
        // The expected text is built from the package manager's versionName at run time, so the
        // test does not depend on any particular version.
        String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
        assertEquals("瓶子相册\n" + version,
                ((TextView) a.findViewById(R.id.app_context)).getText().toString());
        // The title bar's return button must finish the activity rather than start another one.
        a.findViewById(R.id.bar_return).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareFriendsShowsTitleAndReturns() throws Exception {
        ShareFriendsActivity a = start(ShareFriendsActivity.class, new Intent());
        assertEquals(a.getString(R.string.sharefriends),
                ((TextView) a.findViewById(R.id.bar_title_text)).getText().toString());
        a.findViewById(R.id.bar_return).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void testButtonClearsResult() throws Exception {
        TestActivity a = start(TestActivity.class, new Intent());
        assertEquals("1234567890123", a.editText_string.getText().toString());
        a.showInfo.setText("old");
        // showInfo is set to a known value first, which proves that the click empties it rather
        // than it having been empty from the start.
        a.btn.performClick();
        assertEquals("", a.showInfo.getText().toString());
    }
}
