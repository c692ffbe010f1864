/*
 * Stores byte blobs under long keys on disk so they survive restarts, using an index file of two
 * open-addressing hash tables plus one append-only data file per region. insert appends a record
 * to the active region's data file, points the region's slot at it and rewrites the header, so
 * data, slot and header reach disk in that order. lookup reads the active region first and copies
 * a hit found only in the other region forward. When the active region runs out of entries or
 * bytes, writing switches to the other region, which is wiped first.
 */
package com.ixmelio.album.cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Persistent key to bytes store: an index file (path.idx) with one hash table per data region and
 * two data regions (path.0, path.1). New entries go to the active region; when it is full the other
 * region is emptied and becomes active, so the oldest half of the entries is dropped.
 */
public class BlobCache {
    private static final int MAGIC_INDEX = 0xB10BCAC4;
    private static final int MAGIC_DATA = 0xB10BDA7A;
    /**
     * Nine ints: magic, version, maxEntries, maxBytes, active region, then entry count and byte
     * count for region 0 and then region 1. Region 0's table follows, then region 1's.
     */
    private static final int HEADER_SIZE = 36;
    /**
     * A long key and an int record offset. Offset 0 marks an empty slot, which works because each
     * data file starts with a 4-byte magic, so no record ever starts at 0.
     */
    private static final int SLOT_SIZE = 12;
    /**
     * A long key and an int length, placed before the record's bytes.
     */
    private static final int RECORD_HEADER = 12;

    private final String mPath;
    private final int mMaxEntries;
    private final int mMaxBytes;
    private final int mVersion;
    /**
     * A region accepts at most maxEntries/2 entries in a table of maxEntries slots, so each table
     * stays at most half full and probing always reaches a free slot.
     */
    private final int mCapacity;
    private RandomAccessFile mIndexFile;
    private RandomAccessFile[] mDataFiles = new RandomAccessFile[2];
    private long[][] mKeys;
    private int[][] mOffsets;
    private int[] mEntryCount = new int[2];
    private int[] mDataBytes = new int[2];
    private int mActive;

    public BlobCache(String path, int maxEntries, int maxBytes, boolean reset, int version)
            throws IOException {
        mPath = path;
        mMaxEntries = maxEntries;
        mMaxBytes = maxBytes;
        mVersion = version;
        mCapacity = maxEntries;
        File parent = new File(path).getParentFile();
        if (parent != null) parent.mkdirs();
        mKeys = new long[2][mCapacity];
        mOffsets = new int[2][mCapacity];
        mIndexFile = new RandomAccessFile(path + ".idx", "rw");
        mDataFiles[0] = new RandomAccessFile(path + ".0", "rw");
        mDataFiles[1] = new RandomAccessFile(path + ".1", "rw");
        // Clears both regions and rewrites the index when reset is asked for or when any stored
        // value disagrees with this cache.
        if (reset || !loadIndex()) resetAll();
    }

    private boolean loadIndex() throws IOException {
        // A file built for another capacity has another length, so it is rejected before anything
        // is read.
        if (mIndexFile.length() != HEADER_SIZE + 2L * mCapacity * SLOT_SIZE) return false;
        mIndexFile.seek(0);
        if (mIndexFile.readInt() != MAGIC_INDEX || mIndexFile.readInt() != mVersion
                || mIndexFile.readInt() != mMaxEntries || mIndexFile.readInt() != mMaxBytes) {
            return false;
        }
        mActive = mIndexFile.readInt();
        for (int r = 0; r < 2; r++) {
            mEntryCount[r] = mIndexFile.readInt();
            mDataBytes[r] = mIndexFile.readInt();
            // Each data file's real length must equal the byte count the header records for it.
            if (mDataFiles[r].length() != mDataBytes[r]) return false;
        }
        if (mActive != 0 && mActive != 1) return false;
        byte[] table = new byte[mCapacity * SLOT_SIZE];
        mIndexFile.seek(HEADER_SIZE);
        for (int r = 0; r < 2; r++) {
            mIndexFile.readFully(table);
            ByteBuffer buf = ByteBuffer.wrap(table);
            for (int i = 0; i < mCapacity; i++) {
                mKeys[r][i] = buf.getLong();
                mOffsets[r][i] = buf.getInt();
            }
        }
        return true;
    }

    private void resetAll() throws IOException {
        mIndexFile.setLength(0);
        // Sizes the index to the header plus two tables. The clearRegion calls below zero each
        // table and write the header.
        mIndexFile.setLength(HEADER_SIZE + 2L * mCapacity * SLOT_SIZE);
        mActive = 0;
        clearRegion(0);
        clearRegion(1);
    }

    private void clearRegion(int r) throws IOException {
        // The truncated data file restarts with its magic, so the first record lands at offset 4.
        mDataFiles[r].setLength(0);
        mDataFiles[r].writeInt(MAGIC_DATA);
        mEntryCount[r] = 0;
        mDataBytes[r] = 4;
        Arrays.fill(mKeys[r], 0);
        Arrays.fill(mOffsets[r], 0);
        mIndexFile.seek(HEADER_SIZE + (long) r * mCapacity * SLOT_SIZE);
        mIndexFile.write(new byte[mCapacity * SLOT_SIZE]);
        writeHeader();
    }

    private void writeHeader() throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(HEADER_SIZE);
        buf.putInt(MAGIC_INDEX).putInt(mVersion).putInt(mMaxEntries).putInt(mMaxBytes).putInt(mActive);
        for (int r = 0; r < 2; r++) {
            buf.putInt(mEntryCount[r]).putInt(mDataBytes[r]);
        }
        mIndexFile.seek(0);
        mIndexFile.write(buf.array());
    }

    private int findSlot(int r, long key) {
        // floorMod keeps the home slot non-negative: key -3 with capacity 10 gives 7. Linear
        // probing then stops at an empty slot or the matching key, and returns -1 after a full
        // circle.
        int slot = (int) Math.floorMod(key, (long) mCapacity);
        for (int i = 0; i < mCapacity; i++) {
            if (mOffsets[r][slot] == 0 || mKeys[r][slot] == key) return slot;
            slot = (slot + 1) % mCapacity;
        }
        return -1;
    }

    public synchronized void insert(long key, byte[] data) throws IOException {
        int need = RECORD_HEADER + data.length;
        // A region holds its 4-byte magic plus records within maxBytes/2. With maxBytes 1000, 484
        // data bytes give 496 + 4 = 500, which fits, while 485 bytes are rejected.
        if (need + 4 > mMaxBytes / 2) throw new IOException("blob too large: " + data.length);
        int r = mActive;
        int slot = findSlot(r, key);
        boolean isNew = slot < 0 || mOffsets[r][slot] == 0;
        // Switches regions when a new key would exceed maxEntries/2 entries, or when the record
        // would push the region past half of maxBytes. The target region's old entries are
        // dropped.
        if ((isNew && mEntryCount[r] + 1 > mMaxEntries / 2) || mDataBytes[r] + need > mMaxBytes / 2) {
            mActive = r = 1 - r;
            clearRegion(r);
            slot = findSlot(r, key);
            isNew = true;
        }
        int offset = mDataBytes[r];
        RandomAccessFile f = mDataFiles[r];
        f.seek(offset);
        // Re-inserting an existing key appends a new record and repoints its slot. The old bytes
        // stay until the region is cleared, and the entry count does not grow.
        f.write(ByteBuffer.allocate(need).putLong(key).putInt(data.length).put(data).array());
        mKeys[r][slot] = key;
        mOffsets[r][slot] = offset;
        mIndexFile.seek(HEADER_SIZE + ((long) r * mCapacity + slot) * SLOT_SIZE);
        mIndexFile.write(ByteBuffer.allocate(SLOT_SIZE).putLong(key).putInt(offset).array());
        if (isNew) mEntryCount[r]++;
        mDataBytes[r] += need;
        writeHeader();
    }

    public synchronized byte[] lookup(long key) throws IOException {
        byte[] data = read(mActive, key);
        if (data == null) {
            data = read(1 - mActive, key);
            // Copies the hit into the active region. That insert may switch regions and clear the
            // region it came from, but the bytes are already in memory.
            if (data != null) insert(key, data);
        }
        return data;
    }

    private byte[] read(int r, long key) throws IOException {
        int slot = findSlot(r, key);
        if (slot < 0 || mOffsets[r][slot] == 0) return null;
        RandomAccessFile f = mDataFiles[r];
        byte[] header = new byte[RECORD_HEADER];
        f.seek(mOffsets[r][slot]);
        f.readFully(header);
        ByteBuffer buf = ByteBuffer.wrap(header);
        // The key stored in the record must match the one asked for, otherwise null is returned.
        if (buf.getLong() != key) return null;
        byte[] data = new byte[buf.getInt()];
        f.readFully(data);
        return data;
    }

    public synchronized void delete() {
        try {
            mIndexFile.close();
            mDataFiles[0].close();
            mDataFiles[1].close();
        } catch (IOException e) {
            // A failed close is only printed, and the three files are still removed.
            e.printStackTrace();
        }
        new File(mPath + ".idx").delete();
        new File(mPath + ".0").delete();
        new File(mPath + ".1").delete();
    }
}
