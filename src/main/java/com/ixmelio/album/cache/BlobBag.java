/*
 * Holds cached blobs in memory by id. An entry is assembled from a first block and any following
 * blocks between insertFirstBlock and stopInsert. It is read back through startLookup, the read
 * methods and stopLookup, with one lookup and one insert open at a time. clear trims the oldest
 * entries to fit size limits.
 */
package com.ixmelio.album.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

/** Entries kept oldest first, each with the stored size of its first block and its data. */
public class BlobBag {
    /**
     * Insertion order is kept, so iteration runs oldest first.
     */
    private final LinkedHashMap<Long, Entry> mEntries = new LinkedHashMap<Long, Entry>();
    private long mInsertId;
    private int mInsertFirstSize;
    private int mInsertSize;
    private ByteArrayOutputStream mInsertData;
    private Entry mLookup;
    private int mReadPos;

    private static class Entry {
        final int mFirstSize;
        final byte[] mData;

        Entry(int firstSize, byte[] data) {
            mFirstSize = firstSize;
            mData = data;
        }
    }

    public synchronized void startLookup(long entryId) throws IOException {
        mLookup = mEntries.get(entryId);
        if (mLookup == null) throw new IOException("no entry " + entryId);
        mReadPos = 0;
    }

    public int getFirstSize() {
        return mLookup.mFirstSize;
    }

    public int getDataSize() {
        return mLookup.mData.length;
    }

    public synchronized int read() {
        // Returns the next byte as 0 to 255, or -1 once the data is used up.
        return mReadPos < mLookup.mData.length ? mLookup.mData[mReadPos++] & 0xff : -1;
    }

    public synchronized int read(byte[] buffer, int offset, int count) {
        // With 10 bytes, mReadPos 8 and count 5, two bytes are copied and the next call returns
        // -1. A count of 0 also returns -1.
        int size = Math.min(count, mLookup.mData.length - mReadPos);
        if (size <= 0) return -1;
        System.arraycopy(mLookup.mData, mReadPos, buffer, offset, size);
        mReadPos += size;
        return size;
    }

    public synchronized void stopLookup() {
        mLookup = null;
    }

    public synchronized void insertFirstBlock(long entryId, byte[] block, int length, int totalSize) {
        mInsertId = entryId;
        mInsertFirstSize = length;
        mInsertSize = totalSize;
        mInsertData = new ByteArrayOutputStream(totalSize);
        // totalSize only presizes the buffer and is checked later by stopInsert. insertNextBlock
        // must follow this call.
        mInsertData.write(block, 0, length);
    }

    public synchronized void insertNextBlock(byte[] data, int offset, int length) {
        mInsertData.write(data, offset, length);
    }

    /** Keeps the entry only when all of its announced bytes arrived. */
    public synchronized void stopInsert() {
        if (mInsertData != null && mInsertData.size() == mInsertSize) {
            // Removing first moves a re-inserted id to the newest end instead of leaving it in its
            // old place.
            mEntries.remove(mInsertId);
            mEntries.put(mInsertId, new Entry(mInsertFirstSize, mInsertData.toByteArray()));
        }
        mInsertData = null;
    }

    /** Drops the oldest entries until at most maxEntries remain in at most maxSize bytes. */
    public synchronized void clear(int maxEntries, int maxSize) {
        long total = 0;
        for (Entry e : mEntries.values()) total += e.mData.length;
        Iterator<Entry> it = mEntries.values().iterator();
        // With sizes 10, 20 and 30, maxEntries 2 and maxSize 40: the 10 goes because there are
        // three entries, then the 20 goes because 50 bytes remain, leaving only the 30.
        while (it.hasNext() && (mEntries.size() > maxEntries || total > maxSize)) {
            total -= it.next().mData.length;
            it.remove();
        }
    }

    public synchronized void close() {
        mLookup = null;
        mInsertData = null;
    }

    public synchronized void delete() {
        close();
        mEntries.clear();
    }
}
