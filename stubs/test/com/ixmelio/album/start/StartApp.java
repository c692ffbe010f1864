// The start: plays the device's part (media store, GL thread) and opens the album as a user would.
package com.ixmelio.album.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.GLRootPane;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.data.MediaObject;
import com.ixmelio.album.data.MediaSet;
import com.ixmelio.album.server.AlbumServer;
import com.ixmelio.album.stubs.MediaStoreProvider;
import com.ixmelio.album.ui.AbstractDataLoader;
import com.ixmelio.album.ui.GLRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import static org.robolectric.Shadows.shadowOf;

/** Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install();
        AlbumServer.start();
        long now = System.currentTimeMillis();
        MediaStoreProvider.addImage(context, "Pictures/Home", "garden.jpg", now - 40 * DAY, 640, 480, 0x4caf50);
        MediaStoreProvider.addImage(context, "DCIM/Trip", "beach.jpg", now - 2 * DAY, 640, 480, 0x2196f3);
        MediaStoreProvider.addImage(context, "DCIM/Trip", "hill.jpg", now - DAY, 480, 640, 0x795548);
        MediaStoreProvider.addImage(context, "DCIM/Trip", "sunset.jpg", now - 3600 * 1000, 640, 480, 0xff9800);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> klass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        AbstractAppActivity activity = (AbstractAppActivity) Robolectric.buildActivity(klass, launch).setup().get();

        // Unlike a real GL, this proxy does nothing for each call: primitive results come back 0
        // or false and the rest null, so no texture or buffer ids are written and nothing is
        // drawn.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class},
                (proxy, method, args) -> method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                        ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
        GLRootView root = activity.getGLRootView();
        root.onSurfaceCreated(gl, null);
        root.onSurfaceChanged(gl, 720, 1280);
        for (int i = 0; i < 40; i++) {
            root.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        GLRootPane pane = (GLRootPane) root.getContentPane();
        AbstractDataLoader loader = pane.getSlotView().getSlotRenderer().getSlidingWindow().getDataLoader();
        System.out.println("Page:  " + activity.getStateManager().getTopState().getClass().getSimpleName());
        System.out.println("Title: " + loader.getSource().getName());
        for (int i = 0; i < loader.size(); i++) {
            MediaObject item = loader.get(i);
            System.out.println("Slot " + i + ": " + (item instanceof MediaItem
                    ? ((MediaItem) item).getName() + " " + ((MediaItem) item).getWidth() + "x" + ((MediaItem) item).getHeight()
                    : ((MediaSet) item).getName()));
        }
    }
}
