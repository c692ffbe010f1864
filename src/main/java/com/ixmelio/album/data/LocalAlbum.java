/*
 * Represents one media bucket as an album whose items come from the platform MediaStore image
 * table, while attach data comes from the application's local media provider. The base class pages
 * items and counts through getMediaItemCursor and getMediaItemCountCursor. Both bind the bucket id
 * as the single argument of mWhereClause. reload advances the data version only when the change
 * notifier reports a change, and it then drops the cached count. The static helpers let other code
 * fetch items by id and merge in their attach data without an album instance.
 */
package com.ixmelio.album.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.common.Utils;
import com.ixmelio.album.util.GalleryUtils;

import java.util.ArrayList;

public class LocalAlbum extends Album {
    private static final String TAG = "LocalAlbum";

    private final ContentResolver mResolver;
    private final Uri mBaseUri;
    private LocalMediaProvider mMediaProvider;
    private int mProviderBaseUri;

    Log.TimeTracer mTimeTracer = new Log.TimeTracer(TAG, false);

    /**
     * The item path, base URI and notifier are all tied to the external images table; reload
     * checks the notifier that watches mBaseUri.
     */
    public LocalAlbum(Path path, GalleryApp application, int bucketId, boolean isImage, String name) {
        super(path, application, bucketId, isImage, name);
        mItemPath = Photo.LOCAL_ITEM_PATH;
        mHouseId = -1;
        mResolver = application.getContentResolver();
        mBaseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        mMediaProvider = application.getLocalMediaProvider();
        // Table selector passed to mMediaProvider.query; the other provider queries here pass the
        // same URI_IMAGE directly.
        mProviderBaseUri = MediaProvider.URI_IMAGE;
        mNotifier = new ChangeNotifier(this, mBaseUri, application);
    }

    /**
     * Resolves the display name with a content query on the calling thread before delegating to
     * the main constructor.
     */
    public LocalAlbum(Path path, GalleryApp application, int bucketId,
            boolean isImage, int houseId) {
        this(path, application, bucketId, isImage,
                LocalAlbumSet.getBucketName(application.getContentResolver(), bucketId));
    }

    @Override
    protected Cursor getMediaItemCursor(int start, int count) {
        // The page goes in the limit query parameter in "offset,count" form; start 20 and count 10
        // give limit=20,10, rows 21 to 30 of the ordered result.
        Uri uri = mBaseUri.buildUpon()
                .appendQueryParameter("limit", new StringBuilder(String.valueOf(start)).append(",")
                        .append(count).toString()).build();
        return mResolver.query(uri, mProjection, mWhereClause,
                new String[] {
                    String.valueOf(mBucketId)
                }, mOrderClause);
    }

    @Override
    protected Cursor getMediaItemCountCursor() {
        return mResolver.query(mBaseUri, COUNT_PROJECTION, mWhereClause, new String[] {
            String.valueOf(mBucketId)
        }, null);
    }

    @Override
    protected void closeDB() {
    }

    @Override
    public int getMediaItemCountOfFilter(int likeFilter) {
        // Builds a suffix for mWhereClause that keeps rows whose ATTACH_PROJECTION[3] column is
        // non-zero and differs from _id, optionally ORed with a test on ATTACH_PROJECTION[1]. With
        // likeFilter 1 the suffix is " and (([3] != 0 and [3] != _id) or [1] = 1)". A likeFilter
        // of 2 uses != 1, and any other value keeps only the first condition.
        String where = "";
        where += " and ((" + Photo.ATTACH_PROJECTION[3] + " != 0 and "
                + Photo.ATTACH_PROJECTION[3] + " != _id)";
        if (likeFilter == 1) {
            where += " or " + Photo.ATTACH_PROJECTION[1] + " = 1";
        } else if (likeFilter == 2) {
            where += " or " + Photo.ATTACH_PROJECTION[1] + " != 1";
        }
        where += ")";

        where = mWhereClause + where;

        // This query runs on the local media provider rather than the resolver, and the provider
        // is closed in the finally block.
        LocalMediaProvider provider = mApplication.getLocalMediaProvider();
        Cursor cursor = provider.query(MediaProvider.URI_IMAGE,
                COUNT_PROJECTION, where, new String[] {
                    String.valueOf(mBucketId)
                }, null);
        // Stays 0 when the query fails or returns no row.
        int count = 0;
        try {
            if (cursor == null) {
                Log.w(TAG, "setAttachInfo query fail");
                return count;
            }
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            provider.close();
        }
        return count;
    }

    @Override
    public SparseArray<MediaAttach> getMediaItemAttach(int fromId, int toId) {
        return getMediaItemAttach(mMediaProvider, fromId, toId);
    }

    /**
     * Maps _id to attach data for every row with _id in [fromId, toId], both ends inclusive. Rows
     * arrive sorted by _id, so append keeps the SparseArray ordered cheaply. A failed query gives
     * null and an empty range gives an empty map, so callers check both. The provider is closed
     * either way.
     */
    public static SparseArray<MediaAttach> getMediaItemAttach(MediaProvider provider,
            int fromId, int toId) {
        SparseArray<MediaAttach> list = new SparseArray<MediaAttach>();
        Cursor cursor = provider.query(MediaProvider.URI_IMAGE, Photo.ATTACH_PROJECTION,
                "_id BETWEEN ? AND ?", new String[] {
                        String.valueOf(fromId), String.valueOf(toId)
                }, "_id");

        try {
            if (cursor == null) {
                Log.w(TAG, "setAttachInfo query fail");
                return null;
            }
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                MediaAttach att = MediaItem.getMediaAttachFromCursor(cursor);
                list.append(id, att);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            provider.close();
        }
        return list;
    }

    /**
     * Maps each _id to its column-3 value for rows whose team_id is non-zero, or returns null if
     * the query fails; the provider is closed afterwards.
     */
    public SparseArray<Integer> getTeamAttchInfo() {
        Cursor cursor = mMediaProvider.query(mProviderBaseUri, Photo.ATTACH_PROJECTION,
                "team_id <>0", null, "_id");

        try {
            if (cursor == null) {
                Log.w(TAG, "setAttachInfo query fail");
                return null;
            }
            SparseArray<Integer> saTeamItems = new SparseArray<Integer>();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int teamId = cursor.getInt(3);
                saTeamItems.append(id, teamId);
            }
            return saTeamItems;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mMediaProvider.close();
        }
    }

    @Override
    public void delete() {
        // Deletes every MediaStore row of this bucket; the assertion keeps this blocking call off
        // the render thread.
        GalleryUtils.assertNotInRenderThread();
        mResolver.delete(mBaseUri, mWhereClause, new String[] {
            String.valueOf(mBucketId)
        });
    }

    /**
     * The ids must be ascending, because one range query from the first to the last id feeds a
     * merge walk. result[i] holds the item for ids.get(i), or stays null when that id has no row.
     * An empty list returns an empty array without querying.
     */
    public static MediaItem[] getMediaItemById(GalleryApp application, boolean isImage,
            ArrayList<Integer> ids, int houseId) {
        MediaItem[] result = new MediaItem[ids.size()];
        if (ids.isEmpty()) {
            return result;
        }
        int firstId = ids.get(0);
        int lastId = ids.get(ids.size() - 1);
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = Photo.PROJECTION;
        Path itemPath = Photo.LOCAL_ITEM_PATH;
        ContentResolver resolver = application.getContentResolver();
        DataManager dataManager = application.getDataManager();

        Cursor cursor = resolver.query(baseUri, projection,
                "_id BETWEEN ? AND ?",
                new String[] {
                        String.valueOf(firstId), String.valueOf(lastId)
                }, "_id");

        if (cursor == null) {
            Log.w(TAG, "query fail" + baseUri);
            return result;
        }

        try {
            int i = 0;
            int n = ids.size();
            int id;

            // Merge example with ids [3,5,9] against rows 2,3,4,5,9. Row 2 is below ids[0] and is
            // skipped, and row 3 fills slot 0. Row 4 is below 5 and is skipped, then rows 5 and 9
            // fill slots 1 and 2.
            while (i < n && cursor.moveToNext()) {
                id = cursor.getInt(0); // _id must be in the first column
                if (ids.get(i) > id) {
                    continue;
                }

                // Ids smaller than the current row have no row, so their slots are passed over and
                // remain null.
                while (ids.get(i) < id) {
                    ++i;
                    if (i >= n) {
                        break;
                    }
                }
                // After the inner loop, either every id is used up or the current id exceeds the
                // row, and in both cases this row is not wanted.
                if (i >= n || ids.get(i) > id) {
                    continue;
                }
                Path childPath = itemPath.getChild(id);
                MediaItem item = loadOrUpdateItem(childPath, cursor, dataManager, application,
                        isImage, houseId);
                result[i++] = item;
            }
        } finally {
            cursor.close();
        }

        int minId = firstId;
        int maxId = lastId;
        // With ascending ids this is skipped only when every id is 0. Otherwise attach data for
        // the whole range is fetched once and applied to each loaded item by its id.
        if (minId != 0 || maxId != 0) {
            SparseArray<MediaAttach> attachs = getMediaItemAttach(application
                    .getLocalMediaProvider(), minId, maxId);
            if (attachs != null && attachs.size() > 0) {
                for (MediaItem item : result) {
                    if (item == null) {
                        continue;
                    }
                    MediaAttach attach = attachs.get(item.getId());
                    if (attach != null) {
                        item.updateContentAttach(attach);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public long reload() {
        mTimeTracer.printTime("reload 1 ");
        Log.e(TAG, "reload");
        // The version changes only after the notifier saw a content change; setting mCachedCount
        // to -1 marks the cached count as unknown.
        if (mNotifier != null && mNotifier.isDirty()) {
            mNotifier.clearDirty();
            mDataVersion = nextVersionNumber();
            Log.e(TAG, "reload,mDataVersion: " + mDataVersion);
            mCachedCount = -1;
        } else {
            Log.e(TAG, "reload, nochange");
        }
        mTimeTracer.printTime("reload 2 ");
        return mDataVersion;
    }

    public int getMediaItemAttachCount() {
        // Counts rows whose ATTACH_PROJECTION[4] column equals the bucket id; returns 0 if the
        // query fails and asserts that the count row exists.
        String where = Photo.ATTACH_PROJECTION[4] + "=? ";
        Cursor cursor = mMediaProvider.query(MediaProvider.URI_IMAGE,
                COUNT_PROJECTION, where, new String[] {
                    String.valueOf(mBucketId)
                }, null);
        if (cursor == null) {
            Log.w(TAG, "query fail");
            return 0;
        }
        try {
            Utils.assertTrue(cursor.moveToNext());
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Pages attach rows of this bucket by appending the limit to the sort order, so start 40 and
     * page 20 give "_id limit 40,20", rows 41 to 60 by _id. Returns null on a failed query.
     */
    public SparseArray<MediaAttach> getMediaItemAttachFrom(int start, int page) {
        SparseArray<MediaAttach> list = new SparseArray<MediaAttach>();
        String where = Photo.ATTACH_PROJECTION[4] + "=? ";
        Cursor cursor = mMediaProvider.query(MediaProvider.URI_IMAGE, Photo.ATTACH_PROJECTION, where,
                new String[] {
                    String.valueOf(mBucketId)
                }, "_id limit " + start + "," + page);

        try {
            if (cursor == null) {
                Log.w(TAG, "setAttachInfo query fail");
                return null;
            }
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                MediaAttach att = MediaItem.getMediaAttachFromCursor(cursor);
                list.append(id, att);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mMediaProvider.close();
        }
        return list;
    }
}
