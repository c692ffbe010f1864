/*
 * A photo read from MediaStore's external images. Its extras come from the local provider's table,
 * and deleting it hands its path to the recycled album.
 */
package com.ixmelio.album.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixmelio.album.AlbumApp;
import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.util.GalleryUtils;

public class LocalPhoto extends Photo {
    private static final String TAG = "LocalPhoto";

    public LocalPhoto(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
        mHouseId = -1;
    }

    public LocalPhoto(Path path, GalleryApp application, int id) {
        super(path, application, id);
        mHouseId = -1;
    }

    protected Cursor getCursorById(int id) {
        ContentResolver resolver = mApplication.getContentResolver();
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return Album.getItemCursor(resolver, baseUri, PROJECTION, id);
    }

    /**
     * Must not run on the render thread, and ctx must be the AlbumApp. The path is passed to the
     * album found at /recycled/image/1.
     */
    public void delete(Context ctx) {
        GalleryUtils.assertNotInRenderThread();
        DataManager dm = ((AlbumApp) ctx).getDataManager();
        RecycledAlbum album = (RecycledAlbum) dm.getMediaObject("/recycled/image/1");
        album.importMedia(1, getPath());
    }

    /**
     * Returns null when the query yields no cursor or no row exists for id. The finally block
     * calls provider.close() even on the early return, which balances the count the query raised.
     */
    @Override
    protected MediaAttach createMediaAttach(int id) {
        MediaAttach attach = null;
        LocalMediaProvider provider = mApplication.getLocalMediaProvider();
        Cursor cursor = provider.query(MediaProvider.URI_IMAGE, Photo.ATTACH_PROJECTION, "_id=?",
                new String[] {
                    String.valueOf(id)
                }, "_id");

        try {
            if (cursor == null) {
                Log.w(TAG, "setAttachInfo query fail");
                return attach;
            }
            if (cursor.moveToNext()) {
                attach = getMediaAttachFromCursor(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
            provider.close();
        }

        return attach;
    }
}
