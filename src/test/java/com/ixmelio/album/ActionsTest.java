/*
 * Drives whole user flows through the app under Robolectric, with a stub media store and photos
 * written under external storage by photo(). Each test starts an activity, pushes or taps through
 * pages of its state manager, and polls with waitFor until the top page's loader reports an
 * expected item count. It then checks files on disk, media store rows and data sets. Tests that
 * need the GL scene run a drawing thread from drawing() and must stop and join it in a finally
 * block. The private helpers reach the top page's loader and bar through the activity's view tree.
 */
package com.ixmelio.album;

import static com.ixmelio.album.SecretSpaceTest.start;
import static com.ixmelio.album.SecretSpaceTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.andorid.gallery3d.glrender.StateCanvas;
import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.data.FilterTeamSet;
import com.ixmelio.album.data.MediaSet;
import com.ixmelio.album.data.Path;
import com.ixmelio.album.data.Photo;
import com.ixmelio.album.data.RecycledPhoto;
import com.ixmelio.album.data.SecretAlbum;
import com.ixmelio.album.data.SecretHouse;
import com.ixmelio.album.stubs.MediaStoreProvider;
import com.ixmelio.album.ui.AbstractSlidingWindow;
import com.ixmelio.album.ui.AlbumSlidingWindow;
import com.ixmelio.album.ui.GLRootView;
import com.ixmelio.album.ui.PhotoCardSlotView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    private AlbumApp mApp;
    private File mStorage;

    @Before
    public void setUp() {
        // The stub store is installed first, since photo() and inMediaStore() reach it through the
        // app's content resolver.
        MediaStoreProvider.install();
        mApp = (AlbumApp) RuntimeEnvironment.getApplication();
        mStorage = Environment.getExternalStorageDirectory();
    }

    /**
     * Adds a 16 by 12 image with this folder, name and dateTaken to the stub store and returns the
     * item path "/local/image/item/<id>", with the id parsed from the end of the inserted row's
     * uri.
     */
    private Path photo(String dir, String name, long dateTaken) throws Exception {
        return Path.fromString("/local/image/item/" + ContentUris.parseId(
                MediaStoreProvider.addImage(mApp, dir, name, dateTaken, 16, 12, 0x3366cc)));
    }

    /**
     * True only when exactly one row of the external images table has this file's path in _data;
     * the cursor is closed even if counting throws.
     */
    private boolean inMediaStore(File file) {
        Cursor c = mApp.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[] { file.getPath() }, null);
        try {
            return c.getCount() == 1;
        } finally {
            c.close();
        }
    }

    /**
     * Starts the app's launcher activity, which GalleryTest checks resolves to Gallery, and runs
     * it through setup.
     */
    private Gallery gallery() {
        return start(Gallery.class, mApp.getPackageManager()
                .getLaunchIntentForPackage(mApp.getPackageName()));
    }

    /** How many items the top page's loader holds, -1 before it has one. */
    private static int loaded(AbstractAppActivity a) {
        // Goes from the content pane to its slot view, that view's renderer and the renderer's
        // sliding window; after a page switch this reads the new top page's window, which lets
        // waitFor tell when that page has loaded.
        GLRootPane pane = (GLRootPane) a.getGLRootView().getContentPane();
        AbstractSlidingWindow window = pane.getSlotView().getSlotRenderer().getSlidingWindow();
        return window == null ? -1 : window.getDataLoader().size();
    }

    /** The view with this id that was added last: the top page's bar. */
    private static View last(View view, int id) {
        // Depth-first search where a later match replaces an earlier one, so a match among the
        // children beats the view itself and the last subtree with a match wins; null when no view
        // has the id.
        View found = view.getId() == id ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = last(((ViewGroup) view).getChildAt(i), id);
                if (v != null) found = v;
            }
        }
        return found;
    }

    private static void click(Activity a, int id) {
        // Throws NullPointerException when no view in the window has the id.
        last(a.getWindow().getDecorView(), id).performClick();
    }

    private int teamOf(Path path) {
        // Reads team_id of the row whose _id is the path's suffix; gives 0 when there is no such
        // row.
        Cursor c = mApp.getLocalMediaProvider().query(1, new String[] { "team_id" }, "_id=?",
                new String[] { path.getSuffix() }, null);
        try {
            return c.moveToNext() ? c.getInt(0) : 0;
        } finally {
            c.close();
            // The provider is closed after each lookup, not only the cursor.
            mApp.getLocalMediaProvider().close();
        }
    }

    @Test
    public void teamManagerRegroupsTheTeam() throws Exception {
        Path[] p = new Path[4];
        // dateTaken runs 4000, 3000, 2000, 1000 for photos 0 to 3.
        for (int i = 0; i < 4; i++) p[i] = photo("Pictures/Trip", i + ".jpg", 4000 - i * 1000);
        // Photos 0 and 1 start out as one team, with photo 0 passed as its cover.
        mApp.getLocalMediaProvider().modifyTeam(new ArrayList<Path>(Arrays.asList(p[0], p[1])),
                p[0], 0);
        DataManager dm = mApp.getDataManager();
        String album = "/local/image/" + ((Photo) dm.getMediaObject(p[0])).bucketId;
        Gallery g = gallery();
        // What the board's team button opens.
        Bundle data = new Bundle();
        data.putString(TeamManagerPage.KEY_MEDIA_PATH, album);
        data.putString(TeamManagerPage.KEY_MEDIA_CLICK_PATH, p[0].toString());
        g.getStateManager().startState(TeamManagerPage.class, data);
        TeamManagerPage page = (TeamManagerPage) g.getStateManager().getTopState();
        // All four photos of the album must be loaded before slots are tapped.
        waitFor(() -> loaded(g) == 4);
        // Taps slots 1 and 2 and confirms with the right bar button; the asserts expect photos 1
        // and 2 to form the new team under photo 1's id while photo 0 drops back to team 0.
        page.onSingleTapUp(1);
        page.onSingleTapUp(2);
        click(g, R.id.btn_right);
        int cover = Integer.parseInt(p[1].getSuffix());
        assertEquals(0, teamOf(p[0]));
        assertEquals(cover, teamOf(p[2]));
        // The team set is addressed by the album path in braces and reloaded so its size comes
        // from the updated rows.
        FilterTeamSet teams = (FilterTeamSet) dm.getMediaSet("/filter/team/{" + album + "}");
        teams.reload();
        assertEquals(2, teams.getTeamSize(cover));
    }

    @Test
    public void selectionImportsIntoSecretAlbumEncryptedAndUploadsToTheCloud() throws Exception {
        photo("Pictures/Trip", "a.jpg", 2000);
        photo("Pictures/Trip", "b.jpg", 1000);
        File fileA = new File(mStorage, "Pictures/Trip/a.jpg");
        byte[] plain = Files.readAllBytes(fileA.toPath());
        SecretHouse house = mApp.getSecretHouseSet().getDefaultHouse(1);
        // Creates house 1 with a gesture password and opens it, so its secret album can take
        // imports.
        mApp.getSecretHouseSet().createDefaultHouse(house, SecretHouse.PASSWORD_GESTURE, "1236");
        assertTrue(house.open(SecretHouse.PASSWORD_GESTURE, "1236"));
        DataManager dm = mApp.getDataManager();
        // The secret default album's path is the house's top set path plus the default album id.
        String secret = dm.getSecretTopSetPath(house.getId(), 1) + "/" + dm.getSecretDefaultAlbumId();

        Gallery g = gallery();
        Bundle data = new Bundle();
        data.putString(SelectionPage.KEY_ALBUM_PATH, secret);
        g.getStateManager().startState(SelectionPage.class, data);
        SelectionPage page = (SelectionPage) g.getStateManager().getTopState();
        // The picker lists both device photos.
        waitFor(() -> loaded(g) == 2);
        // Slot 0 must be a.jpg for the asserts below: after import it is gone from disk and from
        // the store, and its stored copy differs from the original bytes.
        page.onSingleTapUp(0);
        click(g, R.id.btn_right);
        // The picker leaving the top of the stack is the sign that the import has finished.
        waitFor(() -> g.getStateManager().getTopState() != page);
        SecretAlbum album = (SecretAlbum) dm.getMediaObject(secret);
        album.reload();
        assertEquals(1, album.getMediaItemCount());
        assertFalse(fileA.exists() || inMediaStore(fileA));
        // The stored file is found by the suffix of the album's first item path.
        File stored = new File(mApp.getSecretMediaProvider().getSecretFilePath(
                album.getMediaItem(0, 1).get(0).getPath().getSuffix()));
        assertFalse(Arrays.equals(plain, Files.readAllBytes(stored.toPath())));

        data = new Bundle();
        // A second picker, for upload and without an album path; only b.jpg is left on the device.
        data.putInt(SelectionPage.KEY_SELECTION_TYPE, SelectionPage.TYPE_UPLOAD);
        g.getStateManager().startState(SelectionPage.class, data);
        SelectionPage upload = (SelectionPage) g.getStateManager().getTopState();
        waitFor(() -> loaded(g) == 1);
        upload.onSingleTapUp(0);
        click(g, R.id.btn_right);
        // Upload is done once the cloud folder holds b.jpg with the same bytes as the original.
        File cloud = new File(mStorage, "kuaipan-cloud/b.jpg");
        waitFor(cloud::exists);
        assertArrayEquals(Files.readAllBytes(new File(mStorage, "Pictures/Trip/b.jpg").toPath()),
                Files.readAllBytes(cloud.toPath()));
    }

    /** Plays the GL thread: the surface is made, then frames are drawn until on is cleared. */
    private static Thread drawing(GLRootView root, AtomicBoolean on) {
        // The GL proxy from GalleryTest does nothing, so frames run without a driver; the surface
        // is sized 720 by 1280 before any frame.
        GL10 gl = GalleryTest.gl();
        root.onSurfaceCreated(gl, null);
        root.onSurfaceChanged(gl, 720, 1280);
        // Draws a frame about every 5 ms; on is read before each frame, so clearing it stops the
        // loop after at most one more frame.
        Thread glThread = new Thread(() -> {
            while (on.get()) {
                root.onDrawFrame(gl);
                SystemClock.sleep(5);
            }
        });
        glThread.start();
        return glThread;
    }

    @Test
    public void recycleBinListsRemovedPhotosRecoversOneAndDeletesTheRest() throws Exception {
        photo("DCIM/Camera", "a.jpg", 2000);
        photo("DCIM/Camera", "b.jpg", 1000);
        // Each photo is removed on the cards: the bar's "more" button, then delete in its menu.
        Gallery g = gallery();
        GLRootView root = g.getGLRootView();
        AtomicBoolean on = new AtomicBoolean(true);
        // Until the finally block a second thread draws frames, which lets the cards build their
        // bar views; the thread is stopped and joined even when a wait fails.
        Thread glThread = drawing(root, on);
        try {
            waitFor(() -> loaded(g) == 2);
            ((PhotoBoardPage) g.getStateManager().getTopState()).onSingleTapUp(0);
            // Gives the page switch started by tapping board slot 0 200 ms of main-looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            PhotoCardSlotView cards = (PhotoCardSlotView) ((GLRootPane) root.getContentPane()).getSlotView();
            // Runs twice, left = 1 then 0, deleting the card in slot 0 each time and waiting for
            // the loader to shrink to left.
            for (int left = 1; left >= 0; left--) {
                // A one-element array lets the lambda assign the entry, since captured locals must
                // be effectively final.
                AlbumSlidingWindow.AlbumEntry[] e = new AlbumSlidingWindow.AlbumEntry[1];
                waitFor(() -> (e[0] = (AlbumSlidingWindow.AlbumEntry) cards.getSlotRenderer()
                        .getSlidingWindow().get(0)) != null && e[0].barView != null);
                // Button 3 opens the bar's menu; the delete item is then found in the cards' menu
                // view.
                e[0].barView.onButtonClick(3);
                cards.getMenuView().findViewById(R.id.action_delete).performClick();
                // n copies left because the lambda cannot capture the changing loop variable.
                int n = left;
                waitFor(() -> loaded(g) == n);
            }
        } finally {
            on.set(false);
            glThread.join();
        }
        File fileA = new File(mStorage, "DCIM/Camera/a.jpg");
        File fileB = new File(mStorage, "DCIM/Camera/b.jpg");
        // Both files left the camera folder, and a.jpg's row left the store.
        assertFalse(fileA.exists() || inMediaStore(fileA) || fileB.exists());

        RecycleActivity bin = start(RecycleActivity.class, new Intent());
        RecyclePage page = (RecyclePage) bin.getStateManager().getTopState();
        // The bin lists both removed photos.
        waitFor(() -> loaded(bin) == 2);
        // Picks slot 0 and recovers it; the asserts need that to be a.jpg, which returns to its
        // folder and to the store.
        page.onSingleTapUp(0);
        bin.findViewById(R.id.action_recovery).performClick();
        // Done: the executor leaves selection mode.
        waitFor(() -> !page.mSelectionManager.inSelectionMode());
        assertTrue(fileA.exists() && inMediaStore(fileA));
        // One item is left in the recycled set after the reload.
        MediaSet recycled = mApp.getDataManager().getMediaSet("/recycled/image/1");
        recycled.reload();
        assertEquals(1, recycled.getMediaItemCount());

        // Nothing picked: delete takes all that is left, for good.
        bin.findViewById(R.id.action_delete).performClick();
        waitFor(() -> !page.mSelectionManager.inSelectionMode());
        // The bin folder ixmelio/3 under external storage ends up empty, and b.jpg is not brought
        // back.
        assertEquals(0, new File(mStorage, "ixmelio/3").list().length);
        assertFalse(fileB.exists() || inMediaStore(fileB));
        recycled.reload();
        assertEquals(0, recycled.getMediaItemCount());
    }

    @Test
    public void recycleBinKeepsThePhotoWhenACopyFails() throws Exception {
        DataManager dm = mApp.getDataManager();
        Path path = photo("Pictures/Trip", "a.jpg", 1000);
        File file = new File(mStorage, "Pictures/Trip/a.jpg");
        File bin = new File(mStorage, "ixmelio/3");
        bin.getParentFile().mkdirs();
        assertTrue(bin.createNewFile()); // a file where the bin's folder goes
        try {
            // Moving into the bin cannot work, so delete may throw; either way the photo keeps its
            // file and row and the recycled set stays empty.
            dm.getMediaObject(path).delete(mApp);
        } catch (RuntimeException expected) {
        }
        MediaSet recycled = dm.getMediaSet("/recycled/image/1");
        assertTrue(file.exists() && inMediaStore(file));
        assertEquals(0, recycled.getMediaItemCount());

        // With the blocking file gone, the second delete moves the photo into the bin.
        assertTrue(bin.delete());
        dm.getMediaObject(path).delete(mApp);
        File dir = file.getParentFile();
        // dir.delete() succeeds only because the delete above emptied the folder.
        assertTrue(dir.delete() && dir.createNewFile()); // a file where its folder was
        recycled.reload();
        RecycledPhoto gone = (RecycledPhoto) recycled.getMediaItem(0, 1).get(0);
        try {
            // Restoring cannot write into a plain file, so export fails; the item must stay listed
            // and its bin file, named by the path suffix, must still exist.
            gone.export();
        } catch (RuntimeException expected) {
        }
        recycled.reload();
        assertEquals(1, recycled.getMediaItemCount());
        assertTrue(new File(bin, gone.getPath().getSuffix()).exists());
    }

    @Test
    public void cloudFolderSyncsHereAndAPickedPhotoLeavesTheCloudAndTheDevice() throws Exception {
        File cloud = new File(mStorage, "kuaipan-cloud/c.jpg");
        cloud.getParentFile().mkdirs();
        photo("Pictures/Trip", "c.jpg", 1000);
        // The cloud folder gets a copy of a device photo before the gallery starts.
        Files.copy(new File(mStorage, "Pictures/Trip/c.jpg").toPath(), cloud.toPath());
        Gallery g = gallery();
        // The sync menu item opens YunManagerPage.
        assertTrue(shadowOf(g).clickMenuItem(R.id.action_sync));
        YunManagerPage page = (YunManagerPage) g.getStateManager().getTopState();
        File local = new File(mStorage, "kuaipan/c.jpg");
        // Sync is done when the local copy in the sync folder is in the media store and the page
        // has loaded it.
        waitFor(() -> inMediaStore(local) && loaded(g) == 1);
        page.onSingleTapUp(0);
        // The left bar button acts on the picked photo; the wait expects it gone from the cloud
        // folder, the sync folder and the store.
        click(g, R.id.btn_left);
        waitFor(() -> !cloud.exists() && !local.exists() && !inMediaStore(local));
    }

    @Test
    public void aTappedCardMovesToTheCenterOpensThePhotoAndLeavesTheCanvasBalanced() throws Exception {
        photo("DCIM/Camera", "a.jpg", 1000);
        Gallery g = gallery();
        GLRootView root = g.getGLRootView();
        AtomicBoolean on = new AtomicBoolean(true);
        Thread glThread = drawing(root, on);
        try {
            waitFor(() -> loaded(g) == 1);
            ((PhotoBoardPage) g.getStateManager().getTopState()).onSingleTapUp(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            PhotoCardPage cards = (PhotoCardPage) g.getStateManager().getTopState();
            waitFor(() -> loaded(g) == 1);
            // The tap runs while holding the render lock, so the drawing thread cannot be
            // mid-frame when the page starts moving the card.
            root.lockRenderThread();
            try {
                cards.onSingleTapUp(0);
            } finally {
                root.unlockRenderThread();
            }
            waitFor(() -> g.getStateManager().getTopState() instanceof PhotoPage);
            int[] saves = { -1 };
            // Records the canvas save count at an idle point; 0 means every save made while
            // drawing the photo page was restored.
            root.addOnGLIdleListener((c, requested) -> {
                saves[0] = ((StateCanvas) c).getSaveCount();
                return false;
            });
            // saves starts at -1 so the wait ends only after the listener has run once.
            waitFor(() -> saves[0] >= 0);
            assertEquals(0, saves[0]);
        } finally {
            on.set(false);
            glThread.join();
        }
    }

    @Test
    public void cloudFolderSlotsEndAtTheBottomOfThePage() throws Exception {
        Gallery g = gallery();
        assertTrue(shadowOf(g).clickMenuItem(R.id.action_sync));
        GLRootView root = g.getGLRootView();
        GL10 gl = GalleryTest.gl();
        root.onSurfaceCreated(gl, null);
        root.onSurfaceChanged(gl, 720, 1280);
        // Two frames drawn on the test thread, with no drawing thread, lay out the sync page at
        // 720 by 1280.
        root.onDrawFrame(gl);
        root.onDrawFrame(gl);
        GLRootPane pane = (GLRootPane) root.getContentPane();
        // The slot view starts below the top of the surface and ends at its height, 1280.
        assertTrue(pane.getSlotView().bounds().top > 0);
        assertEquals(1280, pane.getSlotView().bounds().bottom);
    }

    @Test
    public void recycleBinWithoutAlbumOpensAndCloses() throws Exception {
        RecycleActivity bin = start(RecycleActivity.class, new Intent());
        // A second RecyclePage with an empty bundle, so it has no album; delete must not fail
        // there.
        bin.getStateManager().startState(RecyclePage.class, new Bundle());
        click(bin, R.id.action_delete);
        bin.getStateManager().getTopState().onBackPressed();
        // Back removes only the added page, leaving the activity's own RecyclePage on top.
        assertTrue(bin.getStateManager().getTopState() instanceof RecyclePage);
    }

    @Test
    public void pickerOfADeviceWithoutPhotosOpensAndCloses() throws Exception {
        Gallery g = gallery();
        // No photos were added here, so the picker opens with nothing to load.
        g.getStateManager().startState(SelectionPage.class, new Bundle());
        ActivityState picker = g.getStateManager().getTopState();
        assertTrue(picker instanceof SelectionPage);
        picker.onBackPressed();
        assertTrue(g.getStateManager().getTopState() instanceof PhotoBoardPage);
    }

    private static Set<Thread> loaderThreads() {
        Set<Thread> loaders = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Loader threads are found by the name DataLoader; dead ones are skipped.
            if (t.getName().equals("DataLoader") && t.isAlive()) loaders.add(t);
        }
        return loaders;
    }

    @Test
    public void pickerSwitchingAlbumsStopsTheOldAlbumsLoader() throws Exception {
        photo("Pictures/Trip", "a.jpg", 2000);
        photo("Pictures/Zoo", "b.jpg", 1000);
        Gallery g = gallery();
        waitFor(() -> loaded(g) == 1);
        // Loader threads already running for the board.
        Set<Thread> before = loaderThreads();
        g.getStateManager().startState(SelectionPage.class, new Bundle());
        SelectionPage page = (SelectionPage) g.getStateManager().getTopState();
        waitFor(() -> loaded(g) == 1);
        Set<Thread> picker = loaderThreads();
        // Leaves only threads the picker started; there must be exactly one.
        picker.removeAll(before);
        assertEquals(1, picker.size());
        // Switching to navigation item 1 must load that album's one photo and end the old loader
        // thread.
        page.onNavigationItemSelected(1, 1);
        waitFor(() -> loaded(g) == 1);
        waitFor(() -> !picker.iterator().next().isAlive());
    }
}
