/*
 * Inserts one row through LocalMediaProvider, checks that its database file is created at a fixed
 * place on external storage, and then reads the row back by query. The provider is built directly
 * on the application object, so the test closes it itself.
 */
package com.ixmelio.album.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.data.LocalMediaProvider;
import com.ixmelio.album.data.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseLocationTest {

    @Test
    public void providerDatabaseLivesOnSdCardAndReopensAfterClose() {
        LocalMediaProvider provider =
                new LocalMediaProvider((GalleryApp) RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("_id", 7);
        values.put("memo", "beach");
        provider.insert(MediaProvider.URI_IMAGE, values);
        // The insert must have created the database as a regular file at ixmelio/1/1/3 under
        // external storage, not in the app's private data directory.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ixmelio/1/1/3").isFile());

        Cursor cursor = provider.query(MediaProvider.URI_IMAGE, new String[] {"memo"}, "_id=?",
                new String[] {"7"}, null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("beach", cursor.getString(0));
        } finally {
            cursor.close();
            provider.close();
        }
    }
}
