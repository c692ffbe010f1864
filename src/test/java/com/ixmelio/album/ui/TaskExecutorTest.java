/*
 * Exercises TaskExecutor's menu and network tasks against a plain Robolectric activity. Each test
 * waits on a shared listener that stores the code the task completes with. An empty selection, an
 * upload with one missing file and a feedback request sent to a closed port all end in 2; with no
 * network, the codes are 4. The last test makes a request fail against a closed local port. It
 * then opens an HTTP server on that port and checks that doBackupUrlTask sends the kept request
 * and clears it from the backup_url preferences.
 */
package com.ixmelio.album.ui;

import static com.ixmelio.album.SecretSpaceTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.ixmelio.album.R;
import com.ixmelio.album.data.Path;
import com.ixmelio.album.stubs.MediaStoreProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds the last completion code. 0 means none yet, so a test resets it before waiting on a
     * second task.
     */
    private final int[] mResult = { 0 };

    private final TaskExecutor.ProgressListener mListener = new TaskExecutor.ProgressListener() {
        public void onProgressUpdate(int index) {
        }

        public void onProgressComplete(int result) {
            mResult[0] = result;
        }

        public void onConfirmDialogShown() {
        }

        public void onConfirmDialogDismissed(boolean confirmed) {
        }
    };

    /**
     * Waits through waitFor until a non-zero code arrives, so a task completing with 0 would never
     * be seen here.
     */
    private int waitResult() throws Exception {
        waitFor(() -> mResult[0] != 0);
        return mResult[0];
    }

    /**
     * Adds an 8×8 image to the fake store and turns the id from its content URI into a local item
     * path.
     */
    private Path addPhoto(String name) throws Exception {
        Uri uri = MediaStoreProvider.addImage(mActivity, "DCIM/Camera", name, 1000, 8, 8, 0xff0000);
        return Path.fromString("/local/image/item/" + ContentUris.parseId(uri));
    }

    @Test
    public void nothingSelectedFails() throws Exception {
        SelectionManager selection = new SelectionManager(null, false);
        new TaskExecutor(mActivity, selection).onMenuClicked(R.id.action_delete, mListener, false,
                false);
        assertEquals(2, waitResult());
    }

    @Test
    public void failingItemFailsTheTaskButTheOthersAreDone() throws Exception {
        MediaStoreProvider.install();
        Path good = addPhoto("good.jpg");
        Path gone = addPhoto("gone.jpg");
        File storage = Environment.getExternalStorageDirectory();
        // The file is deleted directly, so the store still has its entry but the file is gone.
        assertTrue(new File(storage, "DCIM/Camera/gone.jpg").delete());
        SelectionManager selection = new SelectionManager(null, false);
        selection.toggle(good);
        selection.toggle(gone);
        TaskExecutor executor = new TaskExecutor(mActivity, selection);
        executor.onMenuClicked(R.id.action_upload, mListener, false, true);
        // The missing item makes the result 2, yet good.jpg still lands in kuaipan-cloud under
        // storage, and the selection ends empty.
        assertEquals(2, waitResult());
        assertArrayEquals(new String[] { "good.jpg" },
                new File(storage, "kuaipan-cloud").list());
        assertEquals(0, selection.getSelectedCount());
    }

    @Test
    public void withoutNetworkTheServerAndTheCloudAreNotAsked() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves the activity with no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", "hello");
        new TaskExecutor(mActivity).startNetAction(R.id.action_feedback, params, mListener);
        assertEquals(4, waitResult());
        // Reset so that waitResult waits for the second task.
        mResult[0] = 0;
        new TaskExecutor(mActivity).startNetAction(R.id.action_sync, null, mListener, false, false);
        assertEquals(4, waitResult());
    }

    @Test
    public void requestThatDidNotGetThroughIsSentAgainLater() throws Exception {
        // Binds port 0 to get a free local port, then closes it, so the first request finds
        // nothing listening there.
        ServerSocket probe = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        int port = probe.getLocalPort();
        probe.close();
        // The old server property is saved so the finally block can put it back or clear it.
        String server = System.getProperty("album.server");
        System.setProperty("album.server", "http://127.0.0.1:" + port);
        HttpServer http = HttpServer.create();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("content", "hello");
            new TaskExecutor(mActivity).startNetAction(R.id.action_feedback, params, mListener);
            assertEquals(2, waitResult());

            List<String> received = new CopyOnWriteArrayList<String>();
            // The server binds only now, after the first request has failed on the same port.
            http.bind(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", ex -> {
                received.add(ex.getRequestURI().getQuery());
                // Every request gets the same JSON reply, with a result of 1.
                byte[] body = "{\"result\":1}".getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            http.start();
            new TaskExecutor(mActivity).doBackupUrlTask();
            waitFor(() -> received.size() == 1);
            assertTrue(received.get(0).contains("content=hello"));
            // Once through, it is no longer kept.
            waitFor(() -> mActivity.getSharedPreferences("backup_url", 0)
                    .getStringSet("urls", null).isEmpty());
        } finally {
            http.stop(0);
            if (server == null) System.clearProperty("album.server");
            else System.setProperty("album.server", server);
        }
    }
}
