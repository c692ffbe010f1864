package com.ixmelio.album.ui;

import android.content.Context;

/** Process-wide pool of resource textures, made at app start and cleared when an activity pauses. */
public class ResourceTexturePool {
    private static ResourceTexturePool sInstance;

    /**
     * Replaces any earlier pool. The context is not kept, so no activity is held.
     */
    public static synchronized void newInstance(Context context) {
        sInstance = new ResourceTexturePool();
    }

    /**
     * Null until newInstance has run.
     */
    public static synchronized ResourceTexturePool getInstance() {
        return sInstance;
    }

    /** No code takes textures from the pool, so it holds none to release. */
    public void clear() {
    }
}
