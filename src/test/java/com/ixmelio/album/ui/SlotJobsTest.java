/*
 * Runs the whole Gallery activity under Robolectric over a fake media store of three Trip photos.
 * It checks the photo board, the cards it opens, the full-screen photo, the timeline and the team
 * page, plus the sliding window and the loader beneath them. The test plays the GL thread by
 * calling onDrawFrame itself, and idles the main looper in 20 ms steps. Where the main thread has
 * to wait on a GL idle pass, withGLThread starts a second thread that keeps drawing until the
 * action returns. mGLThreadOn is shared between the two threads: while it is set, frames() only
 * idles the looper, so the two threads never draw at once.
 */
package com.ixmelio.album.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixmelio.album.ActivityState;
import com.ixmelio.album.Gallery;
import com.ixmelio.album.GalleryTest;
import com.ixmelio.album.GLRootPane;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.stubs.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class SlotJobsTest {
    /**
     * DAY is one day in milliseconds. NOW is a fixed instant, so the photo dates, and the day
     * titles derived from them, do not depend on when the test runs.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static final long NOW = 1760000000000L;

    private org.robolectric.android.controller.ActivityController<Gallery> mController;
    private Gallery mGallery;
    private GLRootView mRoot;
    private GL10 mGL;
    /**
     * Volatile because the drawing thread reads it in its loop while the test thread clears it.
     */
    private volatile boolean mGLThreadOn;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The fake store is installed before the activity is built, so the activity is created
        // over it.
        MediaStoreProvider.install();
        // Offline, as the board only backs up over the network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Three photos in one folder: a is two days back, b one day back, and c one minute after
        // b. So b and c share a day and a is on another, which is the grouping the timeline test
        // expects.
        MediaStoreProvider.addImage(context, "DCIM/Trip", "a.jpg", NOW - 2 * DAY, 64, 48, 0x2196f3);
        MediaStoreProvider.addImage(context, "DCIM/Trip", "b.jpg", NOW - DAY, 48, 64, 0x795548);
        MediaStoreProvider.addImage(context, "DCIM/Trip", "c.jpg", NOW - DAY + 60000, 64, 48, 0xff9800);
        mController = Robolectric.buildActivity(Gallery.class).setup();
        mGallery = mController.get();
        mGL = GalleryTest.gl();
        mRoot = mGallery.getGLRootView();
        mRoot.onSurfaceCreated(mGL, null);
        mRoot.onSurfaceChanged(mGL, 720, 1280);
        // Thirty frames of drawing and looper time before any test body runs.
        frames(30);
    }

    @After
    public void tearDown() {
        mGLThreadOn = false;
        mController.pause().stop().destroy();
    }

    /** Plays the GL thread and the main looper for a while. */
    private void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // Skipped while the second thread draws, so onDrawFrame never runs on two threads at
            // once.
            if (!mGLThreadOn) mRoot.onDrawFrame(mGL);
            // Idles 20 ms of looper time, then sleeps 10 ms of real time so work on other threads
            // can progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** While the main thread waits for a GL idle pass, a second thread draws the frames. */
    private void withGLThread(Runnable r) throws InterruptedException {
        // Set before the thread starts, so any frames() call inside r stops drawing on this
        // thread.
        mGLThreadOn = true;
        Thread t = new Thread(() -> {
            while (mGLThreadOn) {
                mRoot.onDrawFrame(mGL);
                SystemClock.sleep(5);
            }
        });
        t.start();
        try {
            r.run();
        } finally {
            mGLThreadOn = false;
            t.join();
        }
    }

    private ActivityState top() {
        return mGallery.getStateManager().getTopState();
    }

    private GLSlotView slotView() {
        return ((GLRootPane) mRoot.getContentPane()).getSlotView();
    }

    /**
     * The slot rect is in the slot view's content space. It is shifted by the view's bounds within
     * the pane and by its scroll offset to get the point the root view receives.
     */
    private void tapSlot(int index) {
        GLSlotView view = slotView();
        Rect r = view.getSlotRect(index);
        Rect offset = new Rect();
        ((GLRootPane) mRoot.getContentPane()).getBoundsOf(view, offset);
        tap(r.centerX() + offset.left, r.centerY() + offset.top - view.getScrollY());
    }

    /** Runs the action and n frames while a second thread plays the GL thread. */
    private void drawWithGLThread(Runnable action, int n) throws InterruptedException {
        withGLThread(() -> {
            action.run();
            try {
                frames(n);
            } catch (InterruptedException e) {
                // The Runnable cannot throw the checked exception, so it is wrapped.
                throw new RuntimeException(e);
            }
        });
        frames(10);
    }

    /**
     * Down and up at the same point, 50 ms apart, making a short tap.
     */
    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        mRoot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mRoot.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void boardShowsPhotosAndATapOpensThemAsCards() throws Exception {
        GLSlotView board = slotView();
        AbstractSlidingWindow window = board.getSlotRenderer().getSlidingWindow();
        assertEquals("PhotoBoardPage", top().getClass().getSimpleName());
        // All three photos are in the board's window and all are visible, and slot 0 already holds
        // a bitmap texture.
        assertEquals(3, window.size());
        assertEquals(3, board.getVisibleEnd());
        assertTrue(((AlbumSlidingWindow.AlbumEntry) window.get(0)).bitmapTexture != null);
        assertTrue(board.isRenderFinished());
        tapSlot(1);
        // Opening the cards is drawn with the second thread playing the GL thread, as withGLThread
        // describes.
        drawWithGLThread(() -> { }, 20);
        assertEquals("PhotoCardPage", top().getClass().getSimpleName());
    }

    @Test
    public void cardsKeepALikeAndOpenThePhotoFullScreenAndBack() throws Exception {
        mGallery.getGalleryApplication().getSharedPreferencesConfig().setLikedDialogShowed();
        tapSlot(1);
        drawWithGLThread(() -> { }, 20);
        PhotoCardSlotView cards = (PhotoCardSlotView) slotView();
        AbstractSlidingWindow window = cards.getSlotRenderer().getSlidingWindow();
        assertEquals(3, window.size());
        // The cards open at the tapped slot: index 1 is the first visible one.
        assertEquals(1, cards.getVisibleStart());
        AlbumSlidingWindow.AlbumEntry entry = (AlbumSlidingWindow.AlbumEntry) window.get(1);
        MediaItem item = (MediaItem) entry.item;
        assertTrue(entry.barView != null);
        boolean liked = item.isLike();
        // Button 0 of the entry's bar changes the like; the test only checks that it flipped.
        entry.barView.onButtonClick(0);
        frames(30);
        assertEquals(!liked, item.isLike());

        // Tapping the card again opens the full-screen photo, again with a second thread drawing.
        drawWithGLThread(() -> tapSlot(1), 30);
        assertEquals("PhotoPage", top().getClass().getSimpleName());
        mGallery.onBackPressed();
        frames(10);
        assertEquals("PhotoCardPage", top().getClass().getSimpleName());
        // Back returns to the cards at the same start slot, and the changed like survives in the
        // rebuilt window.
        assertEquals(1, slotView().getVisibleStart());
        window = slotView().getSlotRenderer().getSlidingWindow();
        assertEquals(!liked, ((MediaItem) window.get(1).item).isLike());
    }

    @Test
    public void timeLineGroupsPhotosByDayNewestFirstAndATapOpensCards() throws Exception {
        ((GLRootViewFlip) mRoot).autoFlip(1, 0);
        frames(40);
        assertEquals("TimeLinePage", top().getClass().getSimpleName());
        AbstractSlidingWindow window = slotView().getSlotRenderer().getSlidingWindow();
        // Two day entries: b and c (NOW − DAY and one minute later) make the newest, with 2
        // photos, and a makes the older, with 1.
        assertEquals(2, window.size());
        TimeLineSlidingWindow.TimeLineEntry newest = (TimeLineSlidingWindow.TimeLineEntry) window.get(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(NOW - DAY)), newest.title);
        assertEquals(2, newest.totalCount);
        assertEquals(1, ((TimeLineSlidingWindow.TimeLineEntry) window.get(1)).totalCount);
        tapSlot(0);
        frames(20);
        assertEquals("PhotoCardPage", top().getClass().getSimpleName());
    }

    @Test
    public void teamPageShowsTeamsAndItsLeftButtonFlipsBackToTheBoard() throws Exception {
        ((GLRootViewFlip) mRoot).autoFlip(1, 1);
        frames(60);
        assertEquals("TeamPage", top().getClass().getSimpleName());
        assertEquals(2, slotView().getSlotRenderer().getSlidingWindow().size());
        Rect r = new Rect();
        GLRootPane pane = (GLRootPane) mRoot.getContentPane();
        // The left button's bounds are taken in pane coordinates, and tap() then uses their centre
        // as the point it sends to the root view.
        pane.getBoundsOf(slotView().getBarView().getLeftButton(), r);
        tap(r.centerX(), r.centerY());
        frames(60);
        assertEquals("PhotoBoardPage", top().getClass().getSimpleName());
    }

    /**
     * Counts the GLBarView children of the current slot view.
     */
    private int bars() {
        int n = 0;
        for (int i = 0; i < slotView().getComponentCount(); i++) {
            if (slotView().getComponent(i) instanceof GLBarView) n++;
        }
        return n;
    }

    @Test
    public void timeLineAndTeamBarsDoNotPileUpWhenTheirSlotsArePreparedAgain() throws Exception {
        ((GLRootViewFlip) mRoot).autoFlip(1, 0);
        frames(40);
        assertEquals("TimeLinePage", top().getClass().getSimpleName());
        int bars = bars();
        // Pausing and resuming the activity must leave the number of bars unchanged.
        mController.pause().resume();
        frames(20);
        assertEquals(bars, bars());
        ((GLRootViewFlip) mRoot).autoFlip(1, 0);
        frames(60);
        assertEquals("TeamPage", top().getClass().getSimpleName());
        bars = bars();
        mController.pause().resume();
        frames(20);
        assertEquals(bars, bars());
    }

    /** The last prepared slot lies below the screen, so its items do not scale in. */
    private void assertOffScreenSlotHasNoAnimation() {
        AbstractSlidingWindow window = slotView().getSlotRenderer().getSlidingWindow();
        // getContentEnd is exclusive, so last is the final prepared slot.
        int last = window.getContentEnd() - 1;
        assertTrue(last > slotView().getVisibleEnd());
        TimeLineSlidingWindow.TimeLineEntry<?> entry = (TimeLineSlidingWindow.TimeLineEntry<?>) window.get(last);
        assertEquals(null, entry.itemEntrys[0].scaleAnim);
    }

    @Test
    public void onlyVisibleTimeLineAndTeamSlotsScaleIn() throws Exception {
        // Twelve more photos, one per day from 3 to 14 days back, give enough day slots for the
        // content range to reach below the screen.
        for (int i = 3; i < 15; i++) {
            MediaStoreProvider.addImage(mGallery, "DCIM/Trip", i + ".jpg", NOW - i * DAY, 64, 48, 0);
        }
        frames(30);
        ((GLRootViewFlip) mRoot).autoFlip(1, 0);
        frames(40);
        assertEquals("TimeLinePage", top().getClass().getSimpleName());
        assertOffScreenSlotHasNoAnimation();
        ((GLRootViewFlip) mRoot).autoFlip(1, 0);
        frames(60);
        assertEquals("TeamPage", top().getClass().getSimpleName());
        assertOffScreenSlotHasNoAnimation();
    }

    @Test
    public void slidingWindowCachesEntriesAroundTheVisibleRange() {
        // A window of 8 entries. With 100 items and an active range of 40..44, the 4 spare entries
        // split 2 before and 2 after, giving 38..46. At 0..4 the start clamps to 0. At 96..100 the
        // end clamps to 100, so the start becomes 100 − 8 = 92.
        AbstractSlidingWindow window =
                new AlbumSlidingWindow(mGallery, mGallery.getAlbumDataLoaderFromBoard(), 8, 1);
        window.onSizeChanged(100);
        window.setActiveWindow(40, 44);
        assertEquals(38, window.getContentStart());
        assertEquals(46, window.getContentEnd());
        window.setActiveWindow(0, 4);
        assertEquals(0, window.getContentStart());
        window.setActiveWindow(96, 100);
        assertEquals(92, window.getContentStart());
        assertEquals(100, window.getContentEnd());
    }

    @Test
    public void loaderReloadsAfterTheMediaStoreChanges() throws Exception {
        AbstractDataLoader loader = mGallery.getAlbumDataLoaderFromBoard();
        assertEquals(3, loader.size());
        // Adding d.jpg must make both the loader and the slot layout grow to 4.
        MediaStoreProvider.addImage(mGallery, "DCIM/Trip", "d.jpg", NOW, 64, 48, 0x000000);
        frames(30);
        assertEquals(4, loader.size());
        assertEquals(4, slotView().getLayout().getSlotCount());
    }
}
