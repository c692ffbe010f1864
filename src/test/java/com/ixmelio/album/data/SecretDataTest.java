/*
 * Moves one photo into a secret house and back out, checking the file system, the media store rows
 * and the secret album at each step. importMedia deletes the plain file and its row and keeps an
 * encrypted copy under a secret id; exportImage reverses all three. The second test makes sure
 * that reloading a secret top set leaves an already open cursor on the secret provider usable.
 */
package com.ixmelio.album.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.cache.SecretInputStream;
import com.ixmelio.album.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SecretDataTest {

    /**
     * Counts the media store rows whose _data equals path, using the album count projection. The
     * first column of the single result row holds the count.
     */
    private static int countRows(GalleryApp app, String path) {
        Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Album.COUNT_PROJECTION, "_data=?", new String[] {path}, null);
        try {
            cursor.moveToNext();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void secretHouseStoresPhotoEncryptedAndGivesItBack() throws Exception {
        MediaStoreProvider.install();
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        DataManager dm = app.getDataManager();
        long id = ContentUris.parseId(MediaStoreProvider.addImage(app.getAndroidContext(),
                "Pictures/Private", "p.jpg", 1700049600000L, 64, 48, 0xcc3300));
        Photo photo = (Photo) dm.getMediaObject("/local/image/item/" + id);
        // The original bytes are read before the import, because the plain file is deleted when
        // the photo moves into the house.
        byte[] original = Files.readAllBytes(new File(photo.filePath).toPath());

        SecretHouseSet houses = app.getSecretHouseSet();
        SecretHouse house = houses.getDefaultHouse(SecretHouseSet.ALBUM_FAMILY);
        // Creating the default album-family house with a number password gives the house the
        // security object that later encrypts its files.
        houses.createDefaultHouse(house, SecretHouse.PASSWORD_NUMBER, "2468");

        String setPath = dm.getSecretTopSetPath(house.getId(), 1);
        // The secret album's path is the house's top set path plus DataManager's default secret
        // album id.
        SecretAlbum album = (SecretAlbum) dm.getMediaObject(setPath + "/" + dm.getSecretDefaultAlbumId());
        album.importMedia(1, photo.getPath());
        assertFalse(new File(photo.filePath).exists());
        // The import removes both the plain file and its media store row.
        assertEquals(0, countRows(app, photo.filePath));

        MediaSet set = dm.getMediaSet(setPath);
        set.reload();
        assertSame(album, set.getSubMediaSet(0));
        MediaSet videos = dm.getMediaSet("/secret/" + house.getId() + "/video");
        videos.reload();
        assertEquals(1, videos.getSubMediaSetCount());
        album.reload();
        assertEquals(1, album.getMediaItemCount());
        SecretPhoto secret = (SecretPhoto) album.getMediaItem(0, 1).get(0);
        // The expected path hard-codes house 2, so this line relies on the default album-family
        // house getting that id.
        assertEquals("/secret/2/image/item/" + secret.getId(), secret.getPath().toString());
        File stored = new File(app.getSecretMediaProvider().getSecretFilePath("" + secret.getId()));
        // The stored bytes must differ from the original, yet SecretInputStream with the house's
        // security must decode them back exactly.
        assertFalse(Arrays.equals(original, Files.readAllBytes(stored.toPath())));
        try (InputStream in = new SecretInputStream(stored, true, house.getSecurity())) {
            assertArrayEquals(original, in.readAllBytes());
        }

        // Export restores the original file byte for byte, puts back exactly one row, removes the
        // encrypted copy and leaves the album empty.
        app.getSecretMediaProvider().exportImage(secret.getPath());
        assertArrayEquals(original, Files.readAllBytes(new File(photo.filePath).toPath()));
        assertEquals(1, countRows(app, photo.filePath));
        assertFalse(stored.exists());
        album.reload();
        assertEquals(0, album.getMediaItemCount());
    }

    @Test
    public void listingTheAlbumsLeavesAnOpenQueryUsable() {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        SecretMediaProvider provider = app.getSecretMediaProvider();
        // The cursor is opened first and kept open across the reload. Listing the albums must not
        // close the provider's database under it, and moveToNext must return false rather than
        // fail.
        Cursor cursor = provider.query(1, new String[] {"_id"}, null, null, null);
        try {
            app.getDataManager().getMediaSet(app.getDataManager().getSecretTopSetPath(2, 1)).reload();
            assertFalse(cursor.moveToNext());
        } finally {
            cursor.close();
            provider.close();
        }
    }
}
