package com.ixmelio.album;

import android.app.ActionBar;
import android.widget.SpinnerAdapter;

/** The action bar of a GL activity; states hide it unless they ask for it. */
public class GalleryActionBar {
    /**
     * Fetched once; every call goes to this platform action bar.
     */
    private final ActionBar mActionBar;

    public GalleryActionBar(AbstractAppActivity activity) {
        mActionBar = activity.getActionBar();
    }

    public void setNavigationMode(int mode) {
        mActionBar.setNavigationMode(mode);
    }

    public void setListNavigationCallbacks(SpinnerAdapter adapter, ActionBar.OnNavigationListener listener) {
        mActionBar.setListNavigationCallbacks(adapter, listener);
    }

    /**
     * ActivityState.resume calls show or hide on every resume, according to its flags.
     */
    public void show() {
        mActionBar.show();
    }

    public void hide() {
        mActionBar.hide();
    }
}
