package com.ixmelio.album.ui;

import android.content.Context;
import android.util.SparseArray;

import com.andorid.gallery3d.glrender.ResourceTexture;

/** Process-wide cache of resource textures, created at app start and cleared when an activity pauses. */
public class ResourceTexturePool {
    private static ResourceTexturePool sInstance;

    private final Context mContext;
    private final SparseArray<ResourceTexture> mTextures = new SparseArray<ResourceTexture>();

    private ResourceTexturePool(Context context) {
        mContext = context;
    }

    public static synchronized void newInstance(Context context) {
        sInstance = new ResourceTexturePool(context.getApplicationContext());
    }

    public static synchronized ResourceTexturePool getInstance() {
        return sInstance;
    }

    public synchronized ResourceTexture get(int resId) {
        ResourceTexture texture = mTextures.get(resId);
        if (texture == null) {
            texture = new ResourceTexture(mContext, resId);
            mTextures.put(resId, texture);
        }
        return texture;
    }

    public synchronized void clear() {
        for (int i = 0, n = mTextures.size(); i < n; i++) {
            mTextures.valueAt(i).recycle();
        }
        mTextures.clear();
    }
}
