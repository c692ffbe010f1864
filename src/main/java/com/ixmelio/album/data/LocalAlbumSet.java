/*
 * Builds the list of local albums by grouping the MediaStore files table into buckets, newest
 * bucket first, and then moves the camera and download buckets to the front. The second path
 * segment picks the media type code used to create each album. Every album is either reused from
 * the DataManager cache or created, and then reloaded before the list is returned. Two change
 * notifiers watch the image and video tables. Static helpers look up a bucket's name and the
 * bucket of the newest image.
 */
package com.ixmelio.album.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.common.Utils;
import com.ixmelio.album.util.GalleryUtils;
import com.ixmelio.album.util.MediaSetUtils;

import java.util.ArrayList;

public class LocalAlbumSet extends AlbumSet {

    private static final String EXTERNAL_MEDIA = "external";
    public static final Path PATH_ALL = Path.fromString("/local/all");
    public static final Path PATH_IMAGE = Path.fromString("/local/image");
    public static final Path PATH_VIDEO = Path.fromString("/local/video");

    private static final String TAG = "LocalAlbumSet";
    private static final String[] PROJECTION_BUCKET = {
            "bucket_id",
            "bucket_display_name",
    };

    private static final Uri mBaseUri = Utils.getContentUri(EXTERNAL_MEDIA);
    private static final Uri mWatchUriImage = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri mWatchUriVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * Used with the grouped query, so the maximum is taken per bucket and buckets are ordered by
     * their most recent item.
     */
    private static final String BUCKET_ORDER_BY = "MAX(datetaken) DESC"; // from
                                                                         // newest
                                                                         // to
                                                                         // oldest

    private static final String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
    private static final String SECR_BUCKET_GROUP_BY = "house_id=? GROUP BY 1";

    private static final int INDEX_BUCKET_ID = 0;
    private static final int INDEX_BUCKET_NAME = 1;

    Log.TimeTracer mTimeTracer = new Log.TimeTracer(TAG, false);

    /**
     * The segment after the root selects the type: image gives 2, video 4 and all 6; a shorter
     * path or any other segment throws IllegalArgumentException.
     */
    public LocalAlbumSet(Path path, GalleryApp application) {
        super(path, application);
        String[] types = path.split();
        if (types.length < 2) {
            throw new IllegalArgumentException(path.toString());
        }
        mHouseId = -1;
        String sType = types[1];
        if ("image".equals(sType)) {
            mType = 2;
        } else if ("video".equals(sType)) {
            mType = 4;
        } else if ("all".equals(sType)) {
            mType = 6;
        } else {
            throw new IllegalArgumentException(path.toString());
        }
        mNotifierImage = new ChangeNotifier(this, mWatchUriImage, application);
        mNotifierVideo = new ChangeNotifier(this, mWatchUriVideo, application);
        mName = "测试";
    }

    /**
     * Reads one entry per row and drops repeats found by contains, which relies on BucketEntry
     * equality and scans the buffer for every row. The cursor is closed here, so callers must not
     * use it afterwards.
     */
    private BucketEntry[] loadBucketEntries(Cursor cursor) {
        ArrayList<BucketEntry> buffer = new ArrayList<BucketEntry>();
        try {
            while (cursor.moveToNext()) {
                BucketEntry entry = new BucketEntry(
                        cursor.getInt(INDEX_BUCKET_ID),
                        cursor.getString(INDEX_BUCKET_NAME));
                if (!buffer.contains(entry)) {
                    buffer.add(entry);
                }
            }
        } finally {
            cursor.close();
        }

        return buffer.toArray(new BucketEntry[buffer.size()]);
    }

    /**
     * Linear search returning the first index holding the bucket id, or -1 when it is absent.
     */
    private static int findBucket(BucketEntry entries[], int bucketId) {
        for (int i = 0, n = entries.length; i < n; ++i) {
            if (entries[i].bucketId == bucketId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected ArrayList<MediaSet> loadSubMediaSets() {
        mTimeTracer.printTime("loadSubMediaSets 1");
        Uri uri = mBaseUri;

        GalleryUtils.assertNotInRenderThread();
        String[] projection = PROJECTION_BUCKET;
        // The provider wraps the selection in parentheses, so this string closes the condition
        // early and injects GROUP BY bucket_id. That yields one row per bucket holding images
        // (media_type 1).
        String selection = "media_type=1) GROUP BY (bucket_id ";
        String[] selectionArgs = null;
        String sortOrder = BUCKET_ORDER_BY;

        ContentResolver resolver = mApplication.getContentResolver();
        Cursor cursor = resolver.query(
                uri, projection, selection, selectionArgs, sortOrder);
        mTimeTracer.printTime("loadSubMediaSets 2");

        if (cursor == null) {
            Log.w(TAG, "cannot open local database");
            return new ArrayList<MediaSet>();
        }

        mTimeTracer.printTime("loadSubMediaSets 3");
        // Move camera and download to the head of the list
        BucketEntry[] entries = loadBucketEntries(cursor);
        mTimeTracer.printTime("loadSubMediaSets 4");
        // offset counts the buckets already moved to the front. [A, CAM, B, DL] becomes [CAM, A,
        // B, DL], and then the download bucket at index 3 moves to slot 1, giving [CAM, DL, A, B].
        // Without a camera bucket, the download bucket takes slot 0.
        int offset = 0;
        int index = findBucket(entries, MediaSetUtils.CAMERA_BUCKET_ID);
        if (index != -1) {
            circularShiftRight(entries, offset++, index);
        }
        index = findBucket(entries, MediaSetUtils.DOWNLOAD_BUCKET_ID);
        if (index != -1) {
            circularShiftRight(entries, offset++, index);
        }

        ArrayList<MediaSet> albums = new ArrayList<MediaSet>();
        DataManager dataManager = mApplication.getDataManager();

        for (BucketEntry entry : entries) {
            MediaSet album = getLocalAlbum(dataManager, mType, mPath,
                    entry.bucketId, entry.bucketName);
            albums.add(album);
        }
        mTimeTracer.printTime("loadSubMediaSets 5");

        // Each album is reloaded before the list is returned; for LocalAlbum this bumps the
        // version only when its notifier is dirty.
        int n = albums.size();
        for (int i = 0; i < n; i++) {
            albums.get(i).reload();
        }
        mTimeTracer.printTime("loadSubMediaSets 6");
        return albums;
    }

    /**
     * A cached object for the same path is returned as is, so one path maps to one instance.
     * Uncached albums are built with the image flag, or for type 4 with the video flag.
     */
    private MediaSet getLocalAlbum(
            DataManager manager, int type, Path parent, int id, String name) {
        Path path = parent.getChild(id);
        MediaObject object = manager.peekMediaObject(path);
        if (object != null) {
            return (MediaSet) object;
        } else {
            switch (type) {
                case 2:
                case 6:
                    return new LocalAlbum(path, mApplication, id, true, name);
                case 4:
                    return new LocalAlbum(path, mApplication, id, false, name);
                default:
                    throw new IllegalArgumentException(String.valueOf(type));
            }
        }
    }

    public static String getBucketName(
            ContentResolver resolver, int bucketId) {
        // Returns the display name of the first row with the bucket id, or an empty name when the
        // query fails or nothing matches; the limit parameter asks for one row.
        Uri uri = mBaseUri.buildUpon()
                .appendQueryParameter("limit", "1").build();
        Cursor cursor = resolver.query(uri, PROJECTION_BUCKET,
                "bucket_id = ?",
                new String[] {
                    String.valueOf(bucketId)
                }, null);
        if (cursor == null) {
            Log.w(TAG, "query fail: " + uri);
            return "";
        }
        try {
            return cursor.moveToNext() ? cursor.getString(1) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * Moves array[j] to index i and shifts i..j-1 up by one, keeping their order, and requires i
     * <= j. For example, [a, b, c, d] with i 1 and j 3 becomes [a, d, b, c].
     */
    private static <T> void circularShiftRight(
            T[] array, int i, int j) {
        T temp = array[j];
        for (int k = j; k > i; --k) {
            array[k] = array[k - 1];
        }
        array[i] = temp;
    }

    /**
     * Returns the bucket id of the most recently taken image, reading only the first row, or 0
     * when the query fails or there are no images.
     */
    public static int getBucketIdOfFirstAlbum(GalleryApp application) {
        Uri uri = mBaseUri.buildUpon()
                .appendQueryParameter("limit", "0,1").build();
        String selection = "media_type=1";
        String[] selectionArgs = null;
        ContentResolver resolver = application.getContentResolver();
        Cursor cursor = resolver.query(uri, PROJECTION_BUCKET, selection, selectionArgs,
                "datetaken DESC");
        try {
            if (null == cursor) {
                Log.w(TAG, "setAttachInfo query fail");
                return 0;
            }
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
