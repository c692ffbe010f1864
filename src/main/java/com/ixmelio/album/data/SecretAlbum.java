/*
 * Loads one bucket's image rows for a single secret house from the secret media provider. The
 * constructor fixes the projection, the two-argument where clause and the image URI, and registers
 * a change notifier on that URI. The item query and the count query both reuse those parts with
 * the same house id and bucket id arguments. importMedia passes images into this album's house and
 * bucket.
 */
package com.ixmelio.album.data;

import android.database.Cursor;

import com.ixmelio.album.GalleryApp;

public class SecretAlbum extends Album {
    private static final String TAG = "SecretAlbum";
    private final int mBaseUri;
    private final SecretMediaProvider mResolver;

    public SecretAlbum(Path path, GalleryApp application, int bucketId,
            boolean isImage, String name, int houseId) {
        super(path, application, bucketId, isImage, name);
        // Item paths carry the house id, e.g. house 4 gives "/secret/4/image/item".
        mItemPath = Path.fromString("/secret/" + houseId + "/image/item");
        this.mHouseId = houseId;
        this.mProjection = SecretPhoto.PROJECTION;
        this.mResolver = application.getSecretMediaProvider();
        // Selects the image table of the secret provider; the set's image notifier watches the
        // same URI_IMAGE.
        this.mBaseUri = MediaProvider.URI_IMAGE;
        this.mWhereClause = "house_id = ? and bucket_id = ?";
        this.mNotifier = new ChangeNotifier(this, this.mBaseUri, application, true);
    }

    public SecretAlbum(Path path, GalleryApp application, int bucketId,
            boolean isImage, int houseId) {
        // The album name is looked up by bucket id through the app's content resolver before
        // delegating to the main constructor.
        this(path, application, bucketId, isImage,
                LocalAlbumSet.getBucketName(application.getContentResolver(), bucketId), houseId);
    }

    @Override
    protected Cursor getMediaItemCursor(int start, int count) {
        // The limit clause is "offset,count", so start 20 and count 10 give "20,10", which is rows
        // 21 to 30 of the filtered, ordered result.
        String limitClause = new StringBuilder(String.valueOf(start)).append(",")
                .append(count).toString();
        return this.mResolver.query(this.mBaseUri, this.mProjection, this.mWhereClause, new String[] {
                String.valueOf(this.mHouseId), String.valueOf(this.mBucketId) }, this.mOrderClause, limitClause);
    }

    @Override
    protected void closeDB() {
        this.mResolver.close();
    }

    @Override
    protected Cursor getMediaItemCountCursor() {
        // The count query uses the same filter and arguments as the item query but has no ordering
        // and no limit, so it counts the whole bucket.
        return this.mResolver.query(this.mBaseUri, COUNT_PROJECTION, this.mWhereClause,
                new String[] { String.valueOf(this.mHouseId), String.valueOf(this.mBucketId) }, null);
    }

    @Override
    public void delete() {

    }

    /**
     * Only type 1 (image) is handled, and it imports into this album's house and bucket; any other
     * type does nothing.
     */
    public void importMedia(int type, Path source) {
        switch (type) {
        case 1: // image
            mResolver.importImage(mHouseId, source, mBucketId);
            break;

        default:
            break;
        }
    }
}
