/*
 * Declares the application-wide services any screen reaches through getGalleryApplication. These
 * are the main handler, thread pool, data manager, Android context and content resolver, the
 * secret media provider and house set, the preferences config, and the recycled, local and config
 * media providers.
 */
package com.ixmelio.album;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;

import com.ixmelio.album.data.ConfigMediaProvider;
import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.data.LocalMediaProvider;
import com.ixmelio.album.data.RecycledMediaProvider;
import com.ixmelio.album.data.SecretHouseSet;
import com.ixmelio.album.data.SecretMediaProvider;
import com.ixmelio.album.util.ThreadPool;

public interface GalleryApp {
    Handler getMainHandler();

    ThreadPool getThreadPool();

    DataManager getDataManager();

    Context getAndroidContext();

    ContentResolver getContentResolver();

    SecretMediaProvider getSecretMediaProvider();

    SecretHouseSet getSecretHouseSet();

    SharedPreferencesConfig getSharedPreferencesConfig();

    RecycledMediaProvider getRecycledMediaProvider();

    LocalMediaProvider getLocalMediaProvider();

    ConfigMediaProvider getConfigMediaProvider();
}
