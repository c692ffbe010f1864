/*
 * Fills a fake MediaStore through the MediaStoreProvider stub and checks how DataManager turns its
 * rows into albums, items and team-filtered sets. Images are added with a directory, name and date
 * taken, and their ids are then looked up as "/local/image/item/<id>" paths. Team rows are written
 * through LocalMediaProvider and read back through FilterTeamSet, so the tests call reload after
 * every change before reading counts or items.
 */
package com.ixmelio.album.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.stubs.MediaStoreProvider;
import com.ixmelio.album.util.MediaSetUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    /**
     * Dates taken are T0 plus offsets of whole days or seconds, so the expected newest-first order
     * is fixed exactly.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static final long T0 = 1700049600000L; // noon UTC

    private GalleryApp mApp;
    private DataManager mDataManager;

    @Before
    public void setUp() {
        // The stub is installed before the DataManager is fetched, so the media queries in each
        // test reach the fake store.
        MediaStoreProvider.install();
        mApp = (GalleryApp) RuntimeEnvironment.getApplication();
        mDataManager = mApp.getDataManager();
    }

    /**
     * Every image is 64 by 48 in one solid colour. The returned int is the row id parsed from the
     * inserted uri.
     */
    private int addImage(String dir, String name, long dateTaken) throws Exception {
        Uri uri = MediaStoreProvider.addImage(mApp.getAndroidContext(), dir, name, dateTaken,
                64, 48, 0x3366cc);
        return (int) ContentUris.parseId(uri);
    }

    private Photo photo(int id) {
        return (Photo) mDataManager.getMediaObject("/local/image/item/" + id);
    }

    private MediaSet albumOf(int id) {
        // An album's path is the image root plus the bucket id of any one of its photos, so any
        // photo leads to its album.
        return mDataManager.getMediaSet("/local/image/" + photo(id).getBucketId());
    }

    private static ArrayList<Integer> ids(ArrayList<MediaItem> items) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (MediaItem item : items) ids.add(item.getId());
        return ids;
    }

    @Test
    public void albumsListCameraFirstAndPhotosNewestFirst() throws Exception {
        int trip1 = addImage("Pictures/Trip", "a.jpg", T0 + 2 * DAY);
        int trip2 = addImage("Pictures/Trip", "b.jpg", T0 + 3 * DAY);
        int camera = addImage("DCIM/Camera", "c.jpg", T0);
        ContentValues values = new ContentValues();
        // Moving c.jpg into the camera bucket id is what makes its album the camera album. The
        // root must list that album first, even though c.jpg is the oldest photo.
        values.put("bucket_id", MediaSetUtils.CAMERA_BUCKET_ID);
        mApp.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                "_id=?", new String[] {String.valueOf(camera)});

        MediaSet root = mDataManager.getMediaSet("/local/image");
        root.reload();
        assertEquals(2, root.getSubMediaSetCount());
        assertEquals("Camera", root.getSubMediaSet(0).getName());
        MediaSet trip = root.getSubMediaSet(1);
        assertSame(trip, albumOf(trip1));
        trip.reload();
        // Newest first: b.jpg at T0 plus three days comes before a.jpg at T0 plus two days.
        assertEquals(Arrays.asList(trip2, trip1), ids(trip.getMediaItem(0, 10)));
        assertSame(photo(trip2), trip.getMediaItem(0, 1).get(0));
        assertEquals(64, photo(trip1).getWidth());
        assertEquals(1, trip.getIndexOfItem(photo(trip1).getPath(), 0));

        // reload returns a version number. It must grow once the stub holds a new row, which is
        // how a change is detected, and the newest photo d.jpg then leads the list.
        long version = trip.reload();
        int trip3 = addImage("Pictures/Trip", "d.jpg", T0 + 4 * DAY);
        assertTrue(trip.reload() > version);
        assertEquals(3, trip.getMediaItemCount());
        assertEquals(trip3, trip.getMediaItem(0, 1).get(0).getId());

        MediaSet videos = mDataManager.getMediaSet("/local/video");
        videos.reload();
        assertEquals(2, videos.getSubMediaSetCount());
    }

    @Test
    public void teamFilterFoldsMembersBehindCover() throws Exception {
        int a = addImage("Pictures/Team", "a.jpg", T0 + 3000);
        int b = addImage("Pictures/Team", "b.jpg", T0 + 2000);
        int c = addImage("Pictures/Team", "c.jpg", T0 + 1000);
        // far is a day older than the other three, which are one second apart. Only a, b and c
        // come back as an automatic team.
        int far = addImage("Pictures/Team", "d.jpg", T0 - DAY);
        FilterTeamSet set = (FilterTeamSet) mDataManager.getMediaSet(
                "/filter/team/{" + albumOf(a).getPath() + "}");
        set.reload();
        assertEquals(4, set.getMediaItemCount());

        // autoBuildTeam lists b first, ahead of the newer a, and the test passes that first path
        // to modifyTeam as the cover.
        ArrayList<Path> team = set.autoBuildTeam(1);
        assertEquals(Arrays.asList(photo(b).getPath(), photo(a).getPath(), photo(c).getPath()), team);
        mApp.getLocalMediaProvider().modifyTeam(team, team.get(0), 0);
        // notifyChange runs before reload so that the set picks up the new team rows. After that,
        // the cover b and the loose photo far are the only visible items.
        mApp.getLocalMediaProvider().notifyChange();
        set.reload();
        assertEquals(Arrays.asList(b, far), ids(set.getMediaItem(0, 9)));
        assertEquals(3, set.getTeamSize(b));
        // Once a, b and c form a team, autoBuildTeam called with 0 returns null rather than an
        // empty list.
        assertNull(set.autoBuildTeam(0));

        // changeExpand makes the set show team members in place after their cover, giving b, a, c,
        // far, with c at index 2.
        set.changeExpand();
        set.reload();
        assertEquals(Arrays.asList(b, a, c, far), ids(set.getMediaItem(0, 9)));
        assertEquals(2, set.getIndexOfPath(photo(c).getPath()));
    }

    @Test
    public void aNewTeamUnderAnOldCoverKeepsItsMembers() throws Exception {
        int a = addImage("Pictures/Team", "a.jpg", T0);
        int b = addImage("Pictures/Team", "b.jpg", T0 + 1000);
        int c = addImage("Pictures/Team", "c.jpg", T0 + 2000);
        LocalMediaProvider provider = mApp.getLocalMediaProvider();
        // a and b first form a team with a as cover. addTeams then makes a new team of a and c
        // under the same cover, and the rows with team_id a afterwards are exactly a and c.
        provider.modifyTeam(new ArrayList<Path>(Arrays.asList(photo(a).getPath(),
                photo(b).getPath())), photo(a).getPath(), 0);
        ArrayList<ArrayList<Path>> teams = new ArrayList<ArrayList<Path>>();
        teams.add(new ArrayList<Path>(Arrays.asList(photo(a).getPath(), photo(c).getPath())));
        provider.addTeams(teams);

        Cursor cursor = provider.query(1, new String[] {"_id"}, "team_id=?",
                new String[] {String.valueOf(a)}, "_id");
        ArrayList<Integer> members = new ArrayList<Integer>();
        while (cursor.moveToNext()) members.add(cursor.getInt(0));
        cursor.close();
        provider.close();
        assertEquals(Arrays.asList(a, c), members);
    }

    @Test
    public void aCursorOpenedInBatchModeOutlivesCloseClient() {
        LocalMediaProvider provider = mApp.getLocalMediaProvider();
        // Between openClient and closeClient, a cursor opened in this window must stay usable
        // after closeClient. On the empty table, moveToNext returns false instead of failing on a
        // closed database.
        provider.openClient();
        Cursor cursor = provider.query(1, new String[] {"_id"}, null, null, null);
        provider.closeClient();
        try {
            assertFalse(cursor.moveToNext());
        } finally {
            cursor.close();
            provider.close();
        }
    }

    @Test
    public void itemsByIdLeaveTheSlotOfAMissingIdEmpty() throws Exception {
        int a = addImage("Pictures/Ids", "a.jpg", T0);
        int b = addImage("Pictures/Ids", "b.jpg", T0);
        addImage("Pictures/Ids", "c.jpg", T0); // a row that is not asked for
        int d = addImage("Pictures/Ids", "d.jpg", T0);
        mApp.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
                new String[] {String.valueOf(b)});
        // The result array follows the requested id list. b was deleted from the store, so slot 1
        // stays null while a and d fill slots 0 and 2, and the unrequested c appears nowhere.
        MediaItem[] items = LocalAlbum.getMediaItemById(mApp, true,
                new ArrayList<Integer>(Arrays.asList(a, b, d)), -1);
        assertEquals(a, items[0].getId());
        assertNull(items[1]);
        assertEquals(d, items[2].getId());
    }

    @Test
    public void likeFilterHidesUnlikedPhotos() throws Exception {
        int kept = addImage("Pictures/Like", "a.jpg", T0);
        int unliked = addImage("Pictures/Like", "b.jpg", T0 + DAY);
        // Photos start out liked. Calling changeLike on b turns its like off, leaving one liked
        // photo for filter 1.
        photo(unliked).changeLike();
        assertFalse(photo(unliked).isLike());
        LocalAlbum album = (LocalAlbum) albumOf(kept);
        assertEquals(1, album.getMediaItemCountOfFilter(1));

        FilterTeamSet set = (FilterTeamSet) mDataManager.getMediaSet(
                "/filter/team/{" + album.getPath() + "}");
        set.reload();
        assertEquals(2, set.getMediaItemCount());
        // The like filter is set on DataManager rather than on the set, and the set shows its
        // effect after the next reload.
        mDataManager.setFilterLike(1);
        set.reload();
        assertEquals(Arrays.asList(kept), ids(set.getMediaItem(0, 9)));
    }
}
