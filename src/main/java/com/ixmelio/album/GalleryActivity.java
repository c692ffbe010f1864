/*
 * Declares the services a GL activity hands to the states and views it hosts: its context and GL
 * controller, data and thread pool access, action bar, transition store, orientation manager,
 * state manager and flip box.
 */
package com.ixmelio.album;

import android.content.Context;

import com.anodrid.flip.FlipBox;
import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.ui.MainViewGroup;
import com.ixmelio.album.util.ThreadPool;

/** What a GL activity offers to the states and views it hosts. */
public interface GalleryActivity {
    Context getAndroidContext();

    MainViewGroup getGLController();

    DataManager getDataManager();

    ThreadPool getThreadPool();

    GalleryApp getGalleryApplication();

    GalleryActionBar getGalleryActionBar();

    TransitionStore getTransitionStore();

    OrientationManager getOrientationManager();

    StateManager getStateManager();

    FlipBox getFlipBox();
}
