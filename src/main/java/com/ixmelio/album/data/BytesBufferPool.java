package com.ixmelio.album.data;

/** The shared byte buffers that MediaItem holds for thumbnail data. */
public class BytesBufferPool {
    public BytesBufferPool(int poolSize, int bufferSize) {
    }
}
