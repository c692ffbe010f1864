/*
 * Launches the app's activities under Robolectric with two photos in the stub store, one in
 * Archive and a newer one in Zoo, and checks which page each start shows and how back, menu and
 * swipe move between pages. gl() builds a GL that does nothing so GLRootView can be driven by
 * hand: surface created, size set, then frames drawn while the main looper is idled. Below and
 * Above are bare states that check how startStateForResult hands a result down the stack.
 */
package com.ixmelio.album;

import static com.ixmelio.album.SecretSpaceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.data.SecretHouse;
import com.ixmelio.album.data.SecretHouseSet;
import com.ixmelio.album.stubs.MediaStoreProvider;
import com.ixmelio.album.ui.GLRootViewFlip;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install();
        // Zoo's photo has the larger dateTaken, and the launcher test expects the board to open on
        // Zoo.
        MediaStoreProvider.addImage(mContext, "Pictures/Archive", "a.jpg", 1000000L, 64, 48, 0xff0000);
        MediaStoreProvider.addImage(mContext, "Pictures/Zoo", "b.jpg", 2000000L, 64, 48, 0x00ff00);
    }

    /** A GL that does nothing: there is no GL driver here. */
    public static GL10 gl() {
        // Implements GL11 through a proxy: a primitive return type other than void gets its zero
        // value, 0 or false, read from a one-element array of that type, and every other call
        // returns null.
        return (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class},
                (proxy, m, args) -> m.getReturnType().isPrimitive() && m.getReturnType() != void.class
                        ? Array.get(Array.newInstance(m.getReturnType(), 1), 0) : null);
    }

    /**
     * Checks that the launch intent resolves to Gallery, then waits until the board's loader has
     * at least one item.
     */
    private Gallery launch() throws Exception {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        assertEquals(Gallery.class.getName(), intent.getComponent().getClassName());
        Gallery gallery = Robolectric.buildActivity(Gallery.class, intent).setup().get();
        waitFor(() -> gallery.getAlbumDataLoaderFromBoard().size() > 0);
        return gallery;
    }

    @Test
    public void launcherStartsOnBoardOfNewestAlbum() throws Exception {
        Gallery gallery = launch();
        ActivityState top = gallery.getStateManager().getTopState();
        assertTrue(top instanceof PhotoBoardPage);
        String path = gallery.getStateManager().getCurrentAlbum().getString("media-path");
        assertEquals("Zoo", gallery.getDataManager().getMediaSet(path).getName());
        // Zoo holds one photo.
        assertEquals(1, gallery.getAlbumDataLoaderFromBoard().size());
    }

    @Test
    public void backTwiceOnBoardLeavesApp() throws Exception {
        Gallery gallery = launch();
        // The first back only arms the exit; the second finishes the activity and kills the
        // process.
        gallery.onBackPressed();
        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void menuOpensSettings() throws Exception {
        Gallery gallery = launch();
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.action_settings));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    private static void frames(GLRootViewFlip root, GL10 gl) {
        // Twenty frames, each followed by 50 ms of main-looper time, so about one second of
        // animation and posted work runs.
        for (int i = 0; i < 20; i++) {
            root.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void swipeTurnsBoardToTimeLineOfSameAlbumAndBackReturns() throws Exception {
        Gallery gallery = launch();
        GLRootViewFlip root = (GLRootViewFlip) gallery.getGLRootView();
        GL10 gl = gl();
        root.onSurfaceCreated(gl, null);
        root.onSurfaceChanged(gl, 720, 1280);
        frames(root, gl);
        // A leftward swipe at height 600 from x 600 to 100 within 100 ms.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 600, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 600, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
        frames(root, gl);
        ActivityState top = gallery.getStateManager().getTopState();
        assertTrue(top instanceof TimeLinePage);
        // The time line shows the same album the board had.
        assertEquals(gallery.getStateManager().getCurrentAlbum().getString("media-path"),
                top.getData().getString("media-path"));
        gallery.onBackPressed();
        frames(root, gl);
        assertTrue(gallery.getStateManager().getTopState() instanceof PhotoBoardPage);
    }

    /**
     * Keeps the last request code, result code and intent passed to onStateResult.
     */
    public static class Below extends ActivityState {
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        protected void onStateResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public static class Above extends ActivityState {
    }

    @Test
    public void resultGoesBackToStateBelow() throws Exception {
        RecycleActivity activity = Robolectric.buildActivity(RecycleActivity.class).setup().get();
        StateManager states = activity.getStateManager();
        states.startState(Below.class, new Bundle());
        Below below = (Below) states.getTopState();
        // Above is pushed with request code 7; its result and back press must deliver 7, RESULT_OK
        // and the extra to Below.
        states.startStateForResult(Above.class, 7, new Bundle());
        ActivityState above = states.getTopState();
        above.setStateResult(Activity.RESULT_OK, new Intent().putExtra("k", "v"));
        above.onBackPressed();
        assertSame(below, states.getTopState());
        assertEquals(7, below.requestCode);
        assertEquals(Activity.RESULT_OK, below.resultCode);
        assertEquals("v", below.data.getStringExtra("k"));
    }

    @Test
    public void secretGalleryOpensSecretAlbumTimeLine() throws Exception {
        SecretHouseSet set = ((AlbumApp) mContext).getSecretHouseSet();
        SecretHouse house = set.getDefaultHouse(1);
        set.createDefaultHouse(house, SecretHouse.PASSWORD_GESTURE, "1236");
        DataManager dm = ((AlbumApp) mContext).getDataManager();
        String path = dm.getSecretTopSetPath(house.getId(), 1) + "/" + dm.getSecretDefaultAlbumId();
        // secret_flag 1 with show-mode 0 must open the album's time line, whose state data keeps
        // the path.
        Intent intent = new Intent(mContext, SecretGallery.class).putExtra("media-path", path)
                .putExtra("show-mode", 0).putExtra("secret_flag", 1);
        SecretGallery gallery = Robolectric.buildActivity(SecretGallery.class, intent).setup().get();
        ActivityState top = gallery.getStateManager().getTopState();
        assertTrue(top instanceof TimeLinePage);
        assertEquals(path, top.getData().getString("media-path"));
        assertFalse(gallery.isFinishing());
    }
}
