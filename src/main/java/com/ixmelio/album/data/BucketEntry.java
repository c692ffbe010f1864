/*
 * Names a bucket by id. Equality and hashing use bucketId alone, so entries with the same id but
 * different names count as duplicates in hashed collections.
 */
package com.ixmelio.album.data;

public class BucketEntry {
    public int bucketId;
    public String bucketName;

    public BucketEntry(int bucketId, String bucketName) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof BucketEntry)) return false;
        BucketEntry entry = (BucketEntry) object;
        return bucketId == entry.bucketId;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }
}
