/*
 * Lists the albums of one secret house by grouping the secret provider's image rows by bucket,
 * with the most recently taken bucket first. The constructor reads the house id from path segment
 * 1 and the media type from segment 2, and rejects any other form. loadSubMediaSets runs the
 * grouped query, turns rows into bucket entries, and closes the provider. It then reuses any album
 * the DataManager already holds for each child path, or builds a new SecretAlbum, and reloads
 * every album before returning the list.
 */
package com.ixmelio.album.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.util.GalleryUtils;

import java.util.ArrayList;

public class SecretAlbumSet extends AlbumSet {
    /**
     * GROUP BY is appended to the selection text itself, so rows collapse to one per value of the
     * first projected column, bucket_id.
     */
    private static final String BUCKET_GROUP_BY = "house_id=? GROUP BY 1";
    /**
     * Buckets are ordered by their newest datetaken, so the bucket with the latest photo comes
     * first.
     */
    private static final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
    private static final int INDEX_BUCKET_ID = 0;
    private static final int INDEX_BUCKET_NAME = 1;
    private static final String[] PROJECTION_BUCKET;
    private static final String TAG = "SecretAlbumSet";
    private static final Uri mWatchUriImage = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri mWatchUriVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    static {
        PROJECTION_BUCKET = new String[] { "bucket_id", "bucket_display_name" };
    }

    public SecretAlbumSet(Path path, GalleryApp application) {
        super(path, application);
        String[] segments = path.split();
        // At least three segments are required, because index 1 holds the house id and index 2
        // holds the type.
        if (segments.length < 3) {
            throw new IllegalArgumentException(path.toString());
        }
        // A non-numeric house segment makes parseInt throw NumberFormatException.
        this.mHouseId = Integer.parseInt(segments[1]);
        String sType = segments[2];
        // The type codes are all 6, image 2 and video 4, and 6 is the bitwise OR of 2 and 4;
        // getAlbum maps each code to an album kind.
        if ("all".equals(sType)) {
            this.mType = 6;
        } else if ("image".equals(sType)) {
            this.mType = 2;
        } else if ("video".equals(sType)) {
            this.mType = 4;
        } else {
            throw new IllegalArgumentException(path.toString());
        }
        // Two notifiers watch the provider's image and video URIs separately, so a change to
        // either table reaches this set.
        this.mNotifierImage = new ChangeNotifier(this, MediaProvider.URI_IMAGE, application, true);
        mNotifierVideo = new ChangeNotifier(this, MediaProvider.URI_VIDEO, application, true);
        mName = "测试";
    }

    /**
     * Column 0 is read as the bucket id and column 1 as the name, matching PROJECTION_BUCKET. The
     * cursor is closed here even if reading fails.
     */
    private BucketEntry[] loadBucketEntries(Cursor cursor) {
        ArrayList<BucketEntry> buffer = new ArrayList();
        try {
            while (cursor.moveToNext()) {
                buffer.add(new BucketEntry(cursor.getInt(INDEX_BUCKET_ID), cursor.getString(INDEX_BUCKET_NAME)));
            }
        } finally {
            cursor.close();
        }
        return buffer.toArray(new BucketEntry[buffer.size()]);
    }

    @Override
    protected ArrayList<MediaSet> loadSubMediaSets() {
        ArrayList<MediaSet> albums;
        BucketEntry[] entries;
        // The query blocks, so this call must not run on the render thread.
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = this.mApplication.getSecretMediaProvider().query(MediaProvider.URI_IMAGE,
                PROJECTION_BUCKET, BUCKET_GROUP_BY, new String[] { Integer.toString(this.mHouseId) },
                BUCKET_ORDER_BY);
        try {
            // A null cursor gives an empty list, and the finally block still closes the provider.
            if (cursor == null) {
                Log.w(TAG, "cannot open local database");
                albums = new ArrayList();
                return albums;
            }
            entries = loadBucketEntries(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The provider is closed after every query, on the null-cursor path as well as on
            // success.
            this.mApplication.getSecretMediaProvider().close();
        }
        albums = new ArrayList();
        if (entries == null) {
            return albums;
        }
        DataManager dataManager = this.mApplication.getDataManager();
        for (BucketEntry entry : entries) {
            // Each bucket becomes a child of this set's path, keyed by bucket id.
            albums.add(getAlbum(dataManager, this.mType, this.mPath, entry.bucketId, entry.bucketName));
        }
        int albumCount = albums.size();
        // Each album is reloaded only after the whole list has been built, so they are all current
        // when returned.
        for (int i = 0; i < albumCount; i++) {
            albums.get(i).reload();
        }
        return albums;
    }

    /**
     * The DataManager cache is checked first, so repeated loads return the same instance for a
     * given child path rather than building duplicates.
     */
    private MediaSet getAlbum(DataManager manager, int type, Path parent, int id, String name) {
        Path path = parent.getChild(id);
        MediaObject object = manager.peekMediaObject(path);
        if (object != null) {
            return (MediaSet) object;
        }
        switch (type) {
        case 2: // image
        case 6: // all
            // Type 6 also builds an image-only album.
            return new SecretAlbum(path, this.mApplication, id, true, name, mHouseId);
        case 4: // video
            return new SecretAlbum(path, this.mApplication, id, false, name, mHouseId);
        default:
            // Unknown types throw, although the constructor only ever stores 2, 4 or 6.
            throw new IllegalArgumentException(String.valueOf(type));
        }
    }
}
