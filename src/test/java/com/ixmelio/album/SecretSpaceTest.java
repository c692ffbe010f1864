/*
 * Walks the secret album screens: creating a gesture or senior password, unlocking, changing
 * password and email, recovering a lost password and moving a photo in. Each test starts a fresh
 * local AlbumServer, whose passwords, bindings and sentMails maps record what the app sent, and
 * drives the lock views with synthetic strokes from draw() and enter(). The static helpers are
 * shared with the other test classes; started activities are only recorded, so a test reads the
 * intent and builds the next activity from it. Gesture passwords are cell numbers counted from 1,
 * so cells 0, 1, 2, 5 make 1236.
 */
package com.ixmelio.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.data.SecretAlbum;
import com.ixmelio.album.data.SecretHouse;
import com.ixmelio.album.data.SecretHouseSet;
import com.ixmelio.album.server.AlbumServer;
import com.ixmelio.album.stubs.MediaStoreProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecretSpaceTest {
    private AlbumServer mServer;
    private AlbumApp mApp;

    @Before
    public void setUp() throws Exception {
        mServer = AlbumServer.start();
        mApp = (AlbumApp) RuntimeEnvironment.getApplication();
    }

    /** One stroke through the cells (0-8, row by row). */
    static void draw(View v, int... cells) {
        // A view not yet laid out is measured and placed at 600 by 600 so cell centres have real
        // coordinates.
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 600, 600);
        }
        long t = SystemClock.uptimeMillis();
        // Each event goes to the centre of its cell in a 3 by 3 grid; on 600 px, cell 5 is column
        // 2, row 1, so x = 2.5 * 200 = 500 and y = 1.5 * 200 = 300.
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f, x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = (cells[i] % 3 + 0.5f) * w;
            y = (cells[i] / 3 + 0.5f) * h;
            // The first cell is the down event and the rest are moves, all with the same
            // timestamp.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up lands on the last cell; with no cells it is the only event and lands at 0, 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A senior password: each digit d is a stroke over d cells. */
    static void enter(View pad, String digits) {
        for (char c : digits.toCharArray()) {
            // Digit d gives a stroke over cells 0 to d-1, so 123456 is six strokes of one to six
            // cells; a 0 sends an up event alone.
            int[] cells = new int[c - '0'];
            for (int i = 0; i < cells.length; i++) cells[i] = i;
            draw(pad, cells);
        }
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 1000 times, running queued main-looper work and sleeping 10 ms between
        // tries, so it fails after roughly ten seconds plus the idle time.
        for (int i = 0; i < 1000; i++) {
            if (done.call()) return;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent waitForStart(Activity a, Class<?> cls) throws Exception {
        Intent[] next = new Intent[1];
        // Polls the shadow for the next started intent, then checks that it targets cls.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Creates, starts and resumes the activity through Robolectric's setup.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private SecretHouse houseWithPattern(String pattern) {
        SecretHouseSet set = mApp.getSecretHouseSet();
        // Creates the house at position 1 with a gesture password.
        SecretHouse house = set.getDefaultHouse(1);
        set.createDefaultHouse(house, SecretHouse.PASSWORD_GESTURE, pattern);
        return house;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void createSecretAlbum() throws Exception {
        UnlockSecretActivity unlock = start(UnlockSecretActivity.class,
                new Intent().putExtra("reveal_start_location", new int[] { 10, 10 }));
        unlock.findViewById(R.id.createalbum).performClick();
        CreatePasswordActivity a = start(CreatePasswordActivity.class,
                waitForStart(unlock, CreatePasswordActivity.class));
        View lock = a.findViewById(R.id.gesturepwd_create_lockview);
        // Three cells are too short, so the notice shows the too-short text.
        draw(lock, 0, 1, 4);
        assertEquals(a.getString(R.string.lockpattern_recording_incorrect_too_short),
                text(a, R.id.pass_notice));
        // Two seconds of main-looper time let work posted after the rejected stroke run before the
        // next one.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        draw(lock, 0, 1, 2, 5);
        // The same four-cell stroke twice records and confirms 1236; the pager then moves to the
        // email page and the server holds the password.
        draw(lock, 0, 1, 2, 5);
        waitFor(() -> ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem() == 1);
        assertTrue(mServer.passwords.containsValue("1236"));
        ((EditText) a.findViewById(R.id.et_email)).setText("me@mail.example");
        a.findViewById(R.id.finish).performClick();
        // Finishing opens SecretGallery with secret_flag 1, and the server has the email binding.
        Intent gallery = waitForStart(a, SecretGallery.class);
        assertEquals(1, gallery.getIntExtra("secret_flag", -1));
        assertTrue(mServer.bindings.containsValue("me@mail.example"));
    }

    @Test
    public void unlockWithPattern() throws Exception {
        houseWithPattern("1236");
        UnlockSecretActivity a = start(UnlockSecretActivity.class,
                new Intent().putExtra("reveal_start_location", new int[] { 10, 10 }));
        View lock = a.findViewById(R.id.gesturepwd_create_lockview);
        draw(lock, 0, 3, 6, 7);
        // A wrong stroke, 1478, shows the remaining-tries text and starts nothing.
        assertEquals("密码错误，还可以再输入4次", text(a, R.id.pass_notice));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        draw(lock, 0, 1, 2, 5);
        assertEquals(1, waitForStart(a, SecretGallery.class).getIntExtra("secret_flag", -1));
    }

    @Test
    public void seniorSpaceIsCreatedThenOpens() throws Exception {
        UnlockSecretSpaceActivity s = start(UnlockSecretSpaceActivity.class, new Intent());
        // Before any senior space exists, entering 123456 only shows the not-found notice.
        enter(s.findViewById(R.id.pwd_create_lockview), "123456");
        assertEquals("密码输入错误或者无此私密相册", text(s, R.id.pass_preview_notice));
        s.findViewById(R.id.create_senior).performClick();
        // Confirms the dialog that the create button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        CreatePasswordActivity c = start(CreatePasswordActivity.class,
                waitForStart(s, CreatePasswordActivity.class));
        enter(c.findViewById(R.id.pwd_create_lockview), "123456");
        enter(c.findViewById(R.id.pwd_create_lockview), "123456");
        waitFor(() -> ((ViewPager) c.findViewById(R.id.viewpager)).getCurrentItem() == 1);
        c.findViewById(R.id.finish).performClick();
        // Finishing asks once more through a dialog before SecretGallery starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        waitForStart(c, SecretGallery.class);

        UnlockSecretSpaceActivity again = start(UnlockSecretSpaceActivity.class, new Intent());
        // A wrong senior password starts nothing; the right one opens SecretGallery with show-mode
        // 1.
        enter(again.findViewById(R.id.pwd_create_lockview), "654321");
        assertNull(shadowOf(again).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        enter(again.findViewById(R.id.pwd_create_lockview), "123456");
        assertEquals(1, waitForStart(again, SecretGallery.class).getIntExtra("show-mode", -1));
    }

    @Test
    public void seniorSpaceOpensWhenLeftAfterCreate() throws Exception {
        UnlockSecretSpaceActivity s = start(UnlockSecretSpaceActivity.class, new Intent());
        s.findViewById(R.id.create_senior).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        Intent create = waitForStart(s, CreatePasswordActivity.class);
        CreatePasswordActivity c = start(CreatePasswordActivity.class, create);
        enter(c.findViewById(R.id.pwd_create_lockview), "123456");
        enter(c.findViewById(R.id.pwd_create_lockview), "123456");
        waitFor(() -> ((ViewPager) c.findViewById(R.id.viewpager)).getCurrentItem() == 1);
        // Leaving after the password is confirmed still sets a result; handing it back to the
        // unlock screen must open the gallery.
        c.onBackPressed();
        shadowOf(s).receiveResult(create, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        waitForStart(s, SecretGallery.class);
    }

    @Test
    public void seniorPasswordIsNotLogged() {
        UnlockSecretSpaceActivity s = start(UnlockSecretSpaceActivity.class, new Intent());
        enter(s.findViewById(R.id.pwd_create_lockview), "123456");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No log message may contain the digits entered.
            assertFalse(item.msg, item.msg.contains("123456"));
        }
    }

    private Intent modifyIntent(SecretHouse house) {
        DataManager dm = mApp.getDataManager();
        // The extras point the modify screens at the default secret album of the house.
        return new Intent().putExtra("modify-mode", 0).putExtra("modify-flag", 1)
                .putExtra("media-path", dm.getSecretTopSetPath(house.getId(), 1) + "/"
                        + dm.getSecretDefaultAlbumId());
    }

    @Test
    public void modifyPasswordAndEmail() throws Exception {
        SecretHouse house = houseWithPattern("1236");
        Intent intent = modifyIntent(house);
        ModifyPasswordActivity m = start(ModifyPasswordActivity.class, intent);
        View lock = m.findViewById(R.id.gesturepwd_create_lockview);
        // The first stroke is checked against the old pattern; 0, 3, 6, 7 is 1478, not 1236.
        draw(lock, 0, 3, 6, 7);
        assertEquals(m.getString(R.string.lockpattern_modify_old_wrong), text(m, R.id.pass_notice));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        draw(lock, 0, 1, 2, 5);
        // After the old pattern matches, 2, 4, 6, 7 twice sets 3578, which reaches both the server
        // and the house.
        draw(lock, 2, 4, 6, 7);
        draw(lock, 2, 4, 6, 7);
        waitForToast("新密码设置成功！");
        assertTrue(mServer.passwords.containsValue("3578"));
        assertTrue(house.checkPassword("3578"));

        ModifyEmailActivity e = start(ModifyEmailActivity.class, intent);
        ((EditText) e.findViewById(R.id.et_email)).setText("new@");
        // An address with nothing after @ is rejected with a toast; the full one is then bound on
        // the server.
        e.findViewById(R.id.bind).performClick();
        waitForToast("请填写真实的邮箱地址！");
        ((EditText) e.findViewById(R.id.et_email)).setText("new@mail.example");
        e.findViewById(R.id.bind).performClick();
        waitForToast("邮件已发送，请您登录邮箱进行激活绑定");
        assertTrue(mServer.bindings.containsValue("new@mail.example"));
    }

    @Test
    public void modifyPasswordAfterTooShortNewPattern() throws Exception {
        SecretHouse house = houseWithPattern("1236");
        ModifyPasswordActivity m = start(ModifyPasswordActivity.class, modifyIntent(house));
        View lock = m.findViewById(R.id.gesturepwd_create_lockview);
        draw(lock, 0, 1, 2, 5);
        // A three-cell new pattern is rejected; after the pause the four-cell one entered twice is
        // accepted.
        draw(lock, 2, 4, 6);
        assertEquals(m.getString(R.string.lockpattern_recording_incorrect_too_short),
                text(m, R.id.pass_notice));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        draw(lock, 2, 4, 6, 7);
        draw(lock, 2, 4, 6, 7);
        waitForToast("新密码设置成功！");
        assertTrue(house.checkPassword("3578"));
    }

    @Test
    public void forgetPassword() throws Exception {
        SecretHouse house = houseWithPattern("1236");
        // The server keys bindings and passwords by machine id, 0 and the house's unique id joined
        // with slashes.
        String key = NetContectHelper.getMachineId(mApp) + "/0/"
                + mApp.getSecretHouseSet().getHouseUniqueId(house);
        mServer.bindings.put(key, "me@mail.example");
        mServer.passwords.put(key, "1236");
        ForgetPasswordActivity f = start(ForgetPasswordActivity.class,
                new Intent().putExtra("create-mode", 0).putExtra("create-position", 1));
        EditText email = (EditText) f.findViewById(R.id.et_email);
        // Tries in turn an empty field, an address without a domain suffix, one not bound to the
        // house and the bound one; only the last moves the pager on and makes the server send the
        // password.
        f.findViewById(R.id.finish).performClick();
        waitForToast("请填写邮箱地址！");
        email.setText("me@mail");
        f.findViewById(R.id.finish).performClick();
        waitForToast("请填写真实的邮箱地址！");
        email.setText("other@mail.example");
        f.findViewById(R.id.finish).performClick();
        waitForToast("找回密码发送失败,您可能没有绑定此邮箱");
        email.setText("me@mail.example");
        f.findViewById(R.id.finish).performClick();
        waitFor(() -> ((ViewPager) f.findViewById(R.id.viewpager)).getCurrentItem() == 1);
        // Sent mails are recorded as the address, a space and the password.
        assertTrue(mServer.sentMails.contains("me@mail.example 1236"));
    }

    @Test
    public void forgetPasswordOfSecondAlbum() throws Exception {
        SecretHouseSet set = mApp.getSecretHouseSet();
        // House 2 with create-position 2 checks that recovery looks up the house at that position.
        SecretHouse house = set.getDefaultHouse(2);
        set.createDefaultHouse(house, SecretHouse.PASSWORD_GESTURE, "1236");
        String key = NetContectHelper.getMachineId(mApp) + "/0/" + set.getHouseUniqueId(house);
        mServer.bindings.put(key, "me@mail.example");
        mServer.passwords.put(key, "1236");
        ForgetPasswordActivity f = start(ForgetPasswordActivity.class,
                new Intent().putExtra("create-mode", 0).putExtra("create-position", 2));
        ((EditText) f.findViewById(R.id.et_email)).setText("me@mail.example");
        f.findViewById(R.id.finish).performClick();
        waitFor(() -> ((ViewPager) f.findViewById(R.id.viewpager)).getCurrentItem() == 1);
        assertTrue(mServer.sentMails.contains("me@mail.example 1236"));
    }

    @Test
    public void putPhotoMovesItIntoSecretAlbum() throws Exception {
        // setUp here does not install the stub store, so tests that need photos install it
        // themselves.
        MediaStoreProvider.install();
        long id = ContentUris.parseId(MediaStoreProvider.addImage(mApp, "Pictures/Trip", "a.jpg",
                1700049600000L, 64, 48, 0x3366cc));
        SecretHouse house = houseWithPattern("1236");
        PutPhotoActivity p = start(PutPhotoActivity.class, new Intent()
                .putExtra(PutPhotoActivity.KEY_TARGETPATH, "/local/image/item/" + id));
        // The house's pattern moves the photo: the activity finishes, its store row is gone and
        // the secret album holds one item.
        draw(p.findViewById(R.id.gesturepwd_create_lockview), 0, 1, 2, 5);
        waitFor(p::isFinishing);
        assertEquals(0, mApp.getContentResolver().query(ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null, null, null).getCount());
        DataManager dm = mApp.getDataManager();
        SecretAlbum album = (SecretAlbum) dm.getMediaObject(dm.getSecretTopSetPath(house.getId(), 1)
                + "/" + dm.getSecretDefaultAlbumId());
        album.reload();
        assertEquals(1, album.getMediaItemCount());
    }

    @Test
    public void putPhotoStaysWhenCreateIsCancelled() throws Exception {
        MediaStoreProvider.install();
        long id = ContentUris.parseId(MediaStoreProvider.addImage(mApp, "Pictures/Trip", "a.jpg",
                1700049600000L, 64, 48, 0x3366cc));
        PutPhotoActivity p = start(PutPhotoActivity.class, new Intent()
                .putExtra(PutPhotoActivity.KEY_TARGETPATH, "/local/image/item/" + id));
        p.findViewById(R.id.createalbum).performClick();
        Intent create = waitForStart(p, CreatePasswordActivity.class);
        // A cancelled create leaves the activity open and the photo where it was.
        shadowOf(p).receiveResult(create, Activity.RESULT_CANCELED, null);
        assertFalse(p.isFinishing());
        houseWithPattern("1236");
        // Once a house exists, an OK result carrying the new password lets the activity finish.
        shadowOf(p).receiveResult(create, Activity.RESULT_OK,
                new Intent().putExtra("key_result_pass", "1236"));
        waitFor(p::isFinishing);
    }
}
