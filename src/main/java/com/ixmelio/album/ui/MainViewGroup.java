package com.ixmelio.album.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.andorid.gallery3d.glrender.GLRoot;
import com.ixmelio.album.R;

/**
 * Activity-level container of the GL root view (gl_root_view) and its cover; it hands out the
 * GLRoot and forwards resume and pause to the GL view.
 */
public class MainViewGroup extends FrameLayout {
    private GLRootView mGLRootView;

    public MainViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looked up on the first call, once inflation has added the children; later calls reuse the
     * cached view.
     */
    public GLRootView getGLRootView() {
        if (mGLRootView == null) mGLRootView = (GLRootView) findViewById(R.id.gl_root_view);
        return mGLRootView;
    }

    /**
     * The GL root view is itself the GLRoot handed out here.
     */
    public GLRoot getGLRoot() {
        return getGLRootView();
    }

    public void onResume() {
        getGLRootView().onResume();
    }

    public void onPause() {
        getGLRootView().onPause();
    }
}
