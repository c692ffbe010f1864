package com.ixmelio.album.cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Streaming blob store in one file. Each entry is written as id, stored first-block size, stored
 * total size, then the data; the index (id to entry offset, oldest first) is rebuilt from the file.
 */
public class BlobBag {
    private static final int ENTRY_HEADER = 16;
    private final String mPath;
    private RandomAccessFile mFile;
    private final LinkedHashMap<Long, Long> mIndex = new LinkedHashMap<Long, Long>();
    private long mInsertId;
    private long mInsertStart = -1;
    private long mReadPos;
    private long mReadEnd;
    private int mFirstSize;
    private int mDataSize;

    public BlobBag(String path) throws IOException {
        mPath = path;
        mFile = new RandomAccessFile(path, "rw");
        long pos = 0;
        long length = mFile.length();
        while (pos + ENTRY_HEADER <= length) {
            mFile.seek(pos);
            long id = mFile.readLong();
            mFile.readInt();
            int size = mFile.readInt();
            if (pos + ENTRY_HEADER + size > length) break;
            mIndex.remove(id);
            mIndex.put(id, pos);
            pos += ENTRY_HEADER + size;
        }
        mFile.setLength(pos);
    }

    public synchronized void startLookup(long entryId) throws IOException {
        Long pos = mIndex.get(entryId);
        if (pos == null) throw new IOException("no entry " + entryId);
        mFile.seek(pos + 8);
        mFirstSize = mFile.readInt();
        mDataSize = mFile.readInt();
        mReadPos = pos + ENTRY_HEADER;
        mReadEnd = mReadPos + mDataSize;
    }

    public int getFirstSize() {
        return mFirstSize;
    }

    public int getDataSize() {
        return mDataSize;
    }

    public synchronized int read() throws IOException {
        if (mReadPos >= mReadEnd) return -1;
        mFile.seek(mReadPos++);
        return mFile.read();
    }

    public synchronized int read(byte[] buffer, int offset, int count) throws IOException {
        int size = (int) Math.min(count, mReadEnd - mReadPos);
        if (size <= 0) return -1;
        mFile.seek(mReadPos);
        size = mFile.read(buffer, offset, size);
        if (size > 0) mReadPos += size;
        return size;
    }

    public synchronized void stopLookup() {
        mReadPos = mReadEnd = 0;
    }

    public synchronized void insertFirstBlock(long entryId, byte[] block, int length, int totalSize)
            throws IOException {
        mInsertId = entryId;
        mInsertStart = mFile.length();
        mFile.seek(mInsertStart);
        mFile.writeLong(entryId);
        mFile.writeInt(length);
        mFile.writeInt(totalSize);
        mFile.write(block, 0, length);
    }

    public synchronized void insertNextBlock(byte[] data, int offset, int length) throws IOException {
        mFile.seek(mFile.length());
        mFile.write(data, offset, length);
    }

    public synchronized void stopInsert() {
        if (mInsertStart < 0) return;
        try {
            mFile.seek(mInsertStart + 12);
            int size = mFile.readInt();
            if (mFile.length() - mInsertStart - ENTRY_HEADER == size) {
                mIndex.remove(mInsertId);
                mIndex.put(mInsertId, mInsertStart);
            } else {
                mFile.setLength(mInsertStart);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mInsertStart = -1;
    }

    /** Drops the oldest entries until at most maxEntries remain in at most maxSize bytes. */
    public synchronized void clear(int maxEntries, int maxSize) {
        try {
            long total = 0;
            for (long pos : mIndex.values()) total += entryLength(pos);
            File tmp = new File(mPath + ".tmp");
            RandomAccessFile out = new RandomAccessFile(tmp, "rw");
            out.setLength(0);
            LinkedHashMap<Long, Long> kept = new LinkedHashMap<Long, Long>();
            int count = mIndex.size();
            for (Map.Entry<Long, Long> e : mIndex.entrySet()) {
                long len = entryLength(e.getValue());
                if (count > maxEntries || total > maxSize) {
                    count--;
                    total -= len;
                    continue;
                }
                byte[] buf = new byte[(int) len];
                mFile.seek(e.getValue());
                mFile.readFully(buf);
                kept.put(e.getKey(), out.getFilePointer());
                out.write(buf);
            }
            out.close();
            mFile.close();
            tmp.renameTo(new File(mPath));
            mFile = new RandomAccessFile(mPath, "rw");
            mIndex.clear();
            mIndex.putAll(kept);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private long entryLength(long pos) throws IOException {
        mFile.seek(pos + 12);
        return ENTRY_HEADER + mFile.readInt();
    }

    public synchronized void close() {
        try {
            mFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void delete() {
        close();
        new File(mPath).delete();
        mIndex.clear();
    }
}
