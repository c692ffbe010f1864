package com.ixmelio.album.data;

import android.graphics.BitmapRegionDecoder;

import com.ixmelio.album.common.Log;
import com.ixmelio.album.util.ThreadPool;

import java.io.IOException;

/** Opens a region decoder on a plain image file for tiled viewing; null when it cannot. */
public class LargeImageReader implements ThreadPool.Job<BitmapRegionDecoder> {
    private static final String TAG = "LargeImageReader";
    private final String mFilePath;

    public LargeImageReader(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
        try {
            // The job context is never checked for cancel; an unreadable or unsupported file gives
            // null rather than an exception.
            return BitmapRegionDecoder.newInstance(mFilePath, false);
        } catch (IOException e) {
            Log.w(TAG, "cannot open region decoder: " + mFilePath);
            return null;
        }
    }
}
