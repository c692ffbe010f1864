/*
 * Drives a GLRootViewFlip directly, with the shared GL10 from GalleryTest, a FlipBox whose papers
 * are set at indexes 0 and 1, and a content pane holding two buttons. Frames go in through
 * onDrawFrame and touches through dispatchTouchEvent. Every callback the tests care about is
 * written into mEvents as a string, so each test checks what happened, and in what order, by
 * comparing mEvents.toString(). These callbacks are paper renderers moving to a page, the box's
 * listener, button taps and presses. setUp creates the surface and sizes it to 720×1280 before any
 * test draws a frame. The tests run the main looper by hand, because the cache handler posts to
 * it.
 */
package com.ixmelio.album.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.StateCanvas;
import com.anodrid.flip.FlipBox;
import com.anodrid.flip.FlipPaper;
import com.anodrid.flip.PaperRenderer;
import com.anodrid.flip.PaperTextureAdapter;
import com.ixmelio.album.GalleryTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GLRootViewFlipTest {
    private static final GL10 GL = GalleryTest.gl();

    private GLRootViewFlip mRoot;
    private FlipBox mBox;
    /**
     * Log of callbacks in arrival order; tests compare its toString() with an expected list.
     */
    private final ArrayList<String> mEvents = new ArrayList<String>();
    private GLButton mLeft;
    private GLButton mRight;

    /**
     * Paper renderer that logs each moveToPage under its name, always reports itself finished and
     * never reports itself dirty.
     */
    private class Page implements PaperRenderer {
        final String name;

        Page(String name) {
            this.name = name;
        }

        @Override
        public void moveToPage(int pageIndex) {
            mEvents.add(name + " page " + pageIndex);
        }

        @Override
        public boolean isRenderFinished() {
            return true;
        }

        @Override
        public boolean isRenderDirty() {
            return false;
        }
    }

    /**
     * Builds a button whose single tap logs "tap <id>". The margins set here (10 left, 20 top, 10
     * right) are the numbers the first test's bounds assertions check against.
     */
    private GLButton button(int id, int gravity) {
        final GLButton b = new GLButton(id, RuntimeEnvironment.getApplication());
        b.setText("button" + id);
        b.setGravity(gravity);
        b.setMargin(10, 20, 10, 0);
        b.setListener(new GLView.onTouchListener() {
            @Override
            public void onSingleTapUp(MotionEvent e) {
                mEvents.add("tap " + b.getId());
            }
        });
        return b;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        mRoot = new GLRootViewFlip(app, null);
        // The lambda logs "paper <index>" for each call of the box's listener.
        mBox = new FlipBox(app, mRoot, 3, (index, paper) -> mEvents.add("paper " + index));
        mBox.setPaper(0, new FlipPaper(false, true, new Page("board"), new PaperTextureAdapter(1)));
        mBox.setPaper(1, new FlipPaper(false, true, new Page("timeline"), new PaperTextureAdapter(1)));
        mRoot.init(mBox);
        // Cache messages are queued on the main looper, which the tests idle by hand through
        // Robolectric's shadow, and each one is handed back to the root view.
        mRoot.setCacheHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mRoot.handleCaching(msg);
            }
        });
        mLeft = button(0, Gravity.LEFT);
        mRight = button(1, Gravity.RIGHT);
        // The pane's onLayout lays both buttons out at 0,0,0,0, yet after frames are drawn the
        // first test finds them at their margins.
        GLView pane = new GLView() {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                mLeft.layout(0, 0, 0, 0);
                mRight.layout(0, 0, 0, 0);
            }
        };
        pane.addComponent(mLeft);
        pane.addComponent(mRight);
        mRoot.setContentPane(pane);
        mRoot.onSurfaceCreated(GL, null);
        mRoot.onSurfaceChanged(GL, 720, 1280);
    }

    /**
     * Draws n frames with a 50 ms SystemClock sleep after each, so clock-based timing moves on
     * between frames.
     */
    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            mRoot.onDrawFrame(GL);
            SystemClock.sleep(50);
        }
    }

    /**
     * Sends one event stamped with the current uptime and a downTime of 0, and recycles it
     * straight after dispatch.
     */
    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        mRoot.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void framesLayOutTheButtonsAndATapReachesTheButtonUnderIt() {
        frames(3);
        // Expected: the left button sits at its margins (10, 20); the right button's right edge is
        // 720 minus its right margin of 10, which is 710.
        assertEquals(10, mLeft.bounds().left);
        assertEquals(20, mLeft.bounds().top);
        assertEquals(710, mRight.bounds().right);
        // The canvas captured in an idle pass must have no saves left, meaning every save during
        // the frames was matched by a restore.
        StateCanvas canvas = (StateCanvas) getCanvas();
        assertEquals(0, canvas.getSaveCount());

        // A tap while the button is hidden must log nothing, so the single "tap 1" at the end can
        // only come from the second tap.
        mRight.setVisibility(GLView.INVISIBLE);
        float y = mRight.bounds().centerY();
        touch(MotionEvent.ACTION_DOWN, mRight.bounds().centerX(), y);
        touch(MotionEvent.ACTION_UP, mRight.bounds().centerX(), y);
        mRight.setVisibility(GLView.VISIBLE);
        touch(MotionEvent.ACTION_DOWN, mRight.bounds().centerX(), y);
        touch(MotionEvent.ACTION_UP, mRight.bounds().centerX(), y);
        assertEquals("[tap 1]", mEvents.toString());
    }

    @Test
    public void aHeldPressTellsTheButtonsListenerDownOnceAndThenUp() {
        frames(3);
        // Replaces the tap listener with one that logs only down and up.
        mLeft.setListener(new GLView.onTouchListener() {
            @Override
            public void onDown() {
                mEvents.add("down");
            }

            @Override
            public void onUp(boolean byLongTap) {
                mEvents.add("up");
            }
        });
        long t = SystemClock.uptimeMillis();
        float x = mLeft.bounds().centerX();
        float y = mLeft.bounds().centerY();
        mRoot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idles 200 ms of looper time with the finger still down, simulating a held press; "down"
        // must still appear only once over that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The up event is stamped 200 ms after the down, matching the looper time just idled.
        mRoot.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("[down, up]", mEvents.toString());
    }

    @Test
    public void aDragToTheLeftTurnsTheBoxToTheNextPaperAndFlippingCanThenBeTurnedOff() {
        mRoot.showFlipPage(true, GLRootViewFlip.FLIP_HORIZONTAL);
        frames(3);
        touch(MotionEvent.ACTION_DOWN, 600, 600);
        // A 200 px leftward move from x 600.
        touch(MotionEvent.ACTION_MOVE, 400, 600);
        // Turning flipping off in the middle of a drag is refused and returns false.
        assertFalse(mRoot.setFlipEnable(false));
        touch(MotionEvent.ACTION_UP, 380, 600);
        assertFalse(mRoot.canEnterFlip());
        // Frames plus a looper pass let the turn finish. The log then shows the timeline paper
        // moved to page 0 before the box reported paper 1.
        frames(12);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mBox.getActivePaperIndex());
        assertEquals("[timeline page 0, paper 1]", mEvents.toString());
        // Once the turn has settled, flip can be entered again and turning it off now succeeds.
        frames(2);
        assertTrue(mRoot.canEnterFlip());
        assertTrue(mRoot.setFlipEnable(false));
    }

    /**
     * Captures the canvas by registering an idle listener that stores it and returns false, then
     * drawing one frame. The result is null unless the listener runs on this thread during that
     * onDrawFrame.
     */
    private GLCanvas getCanvas() {
        final GLCanvas[] canvas = new GLCanvas[1];
        mRoot.addOnGLIdleListener((c, requested) -> {
            canvas[0] = c;
            return false;
        });
        mRoot.onDrawFrame(GL);
        return canvas[0];
    }
}
