/*
 * Base for every media object. The constructor binds the object to its interned Path, so the path
 * can hand it back later. It also keeps a data version, and nextVersionNumber hands out
 * process-wide increasing numbers for it. The other methods are defaults that subclasses override.
 */
package com.ixmelio.album.data;

import android.content.Context;

/**
 * A versioned object bound to its Path. mHouseId: -1 local, -2 recycled, 1 and up a secret house.
 */
public abstract class MediaObject {
    private static long sVersionSerial = 0;

    protected long mDataVersion;
    protected int mHouseId;
    protected final Path mPath;

    public MediaObject(Path path, long version) {
        // Path keeps only a weak link, so getObject returns this object while it is reachable. A
        // later object built on the same path replaces the link.
        path.setObject(this);
        mPath = path;
        mDataVersion = version;
    }

    public Path getPath() {
        return mPath;
    }

    public long getDataVersion() {
        return mDataVersion;
    }

    public boolean isLike() {
        return false;
    }

    public int getMediaType() {
        return 1;
    }

    public MediaDetails getDetails() {
        return new MediaDetails();
    }

    public void delete() {
        throw new UnsupportedOperationException();
    }

    public void delete(Context context) {
        throw new UnsupportedOperationException();
    }

    /**
     * synchronized makes the pre-increment atomic, so the first call returns 1 and no two calls
     * return the same number.
     */
    public static synchronized long nextVersionNumber() {
        return ++sVersionSerial;
    }
}
