/*
 * Pages one bucket's rows from a subclass-supplied cursor and turns each row into a MediaItem. An
 * existing item for the row's path is updated in place; otherwise a new item is created. The
 * subclass supplies the item and count cursors and closeDB, which runs after every query. Extra
 * attach rows are fetched for the loaded id range and merged into the items. The row count is
 * cached until the change notifier reports a change.
 */
package com.ixmelio.album.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.ixmelio.album.GalleryApp;

import java.util.ArrayList;

/**
 * One bucket of photos, newest first. Rows are paged from the album's store with an "offset,count"
 * limit; each row becomes (or refreshes) the item at mItemPath/<_id>.
 */
public abstract class Album extends MediaSet {
    public static final String[] COUNT_PROJECTION = {"count(*)"};

    protected GalleryApp mApplication;
    protected Path mItemPath;
    protected int mBucketId;
    protected boolean mIsImage;
    protected String[] mProjection = Photo.PROJECTION;
    protected String mWhereClause = "bucket_id = ?";
    protected String mOrderClause = "datetaken DESC, _id DESC";
    protected ChangeNotifier mNotifier;
    /**
     * -1 means not yet counted. reload sets it back to -1 when the store changed.
     */
    protected int mCachedCount = -1;

    public Album(Path path, GalleryApp application, int bucketId, boolean isImage, String name) {
        super(path, nextVersionNumber());
        mApplication = application;
        mBucketId = bucketId;
        mIsImage = isImage;
        mName = name;
    }

    protected abstract Cursor getMediaItemCursor(int start, int count);

    protected abstract Cursor getMediaItemCountCursor();

    protected abstract void closeDB();

    /** Number of rows the like filter (1 hides unliked, 2 hides liked) and folded teams hide. */
    public int getMediaItemCountOfFilter(int likeFilter) {
        return 0;
    }

    /** Attach rows (like, memo, team) of ids fromId..toId; null when the album keeps none. */
    public SparseArray<MediaAttach> getMediaItemAttach(int fromId, int toId) {
        return null;
    }

    @Override
    public int getMediaItemCount() {
        if (mCachedCount == -1) {
            Cursor cursor = getMediaItemCountCursor();
            try {
                // A null or empty count cursor counts as 0.
                mCachedCount = cursor != null && cursor.moveToNext() ? cursor.getInt(0) : 0;
            } finally {
                if (cursor != null) cursor.close();
                // closeDB runs after every query, even when the query failed.
                closeDB();
            }
        }
        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        DataManager dataManager = mApplication.getDataManager();
        int minId = Integer.MAX_VALUE;
        int maxId = Integer.MIN_VALUE;
        Cursor cursor = getMediaItemCursor(start, count);
        if (cursor == null) {
            // A null cursor still calls closeDB and yields an empty list.
            closeDB();
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // Column 0 is read as the item id, which also names its child path.
                int id = cursor.getInt(0);
                minId = Math.min(minId, id);
                maxId = Math.max(maxId, id);
                list.add(loadOrUpdateItem(mItemPath.getChild(id), cursor, dataManager,
                        mApplication, mIsImage, mHouseId));
            }
        } finally {
            cursor.close();
            closeDB();
        }
        if (!list.isEmpty()) {
            // One range query covers all loaded ids. For ids 12, 40 and 17 the range is 12..40,
            // and each item then takes only the attach row of its own id.
            SparseArray<MediaAttach> attachs = getMediaItemAttach(minId, maxId);
            if (attachs != null) {
                for (MediaItem item : list) {
                    MediaAttach attach = attachs.get(item.getId());
                    if (attach != null) item.updateContentAttach(attach);
                }
            }
        }
        return list;
    }

    @Override
    public long reload() {
        // Without a notifier the version never changes. When the notifier is dirty, the count
        // cache is dropped and a new version is issued.
        if (mNotifier != null && mNotifier.isDirty()) {
            mNotifier.clearDirty();
            mDataVersion = nextVersionNumber();
            mCachedCount = -1;
        }
        return mDataVersion;
    }

    public static Cursor getItemCursor(ContentResolver resolver, Uri uri, String[] projection,
            int id) {
        return resolver.query(uri, projection, "_id=?", new String[] {String.valueOf(id)}, null);
    }

    public static Cursor getItemCursor(MediaProvider provider, int type, String[] projection,
            int id) {
        return provider.query(type, projection, "_id=?", new String[] {String.valueOf(id)}, null);
    }

    /** Refreshes the cached item of path from the row, or builds one of the house's photo class. */
    public static MediaItem loadOrUpdateItem(Path path, Cursor cursor, DataManager dataManager,
            GalleryApp app, boolean isImage, int houseId) {
        // Holds the same lock as DataManager.getMediaObject, so a path never gets two items from
        // concurrent loads.
        synchronized (DataManager.LOCK) {
            MediaItem item = (MediaItem) dataManager.peekMediaObject(path);
            if (item != null) {
                item.updateContent(cursor);
            } else if (houseId == -1) {
                item = new LocalPhoto(path, app, cursor);
            } else if (houseId == -2) {
                item = new RecycledPhoto(path, app, cursor);
            } else {
                item = new SecretPhoto(path, app, cursor);
            }
            return item;
        }
    }
}
