package com.ixmelio.album.data;

/** Size of the shared byte buffers that MediaItem holds for thumbnail data. */
public class BytesBufferPool {
    private final int mPoolSize;
    private final int mBufferSize;

    public BytesBufferPool(int poolSize, int bufferSize) {
        mPoolSize = poolSize;
        mBufferSize = bufferSize;
    }
}
