// Stand-in for the glrender GLRoot: the root of a GL view tree (content pane, render lock, idle listeners).
package com.andorid.gallery3d.glrender;

import com.ixmelio.album.ui.GLView;

public interface GLRoot {
    interface OnGLIdleListener {
        boolean onGLIdle(GLCanvas canvas, boolean renderRequested);
    }

    void addOnGLIdleListener(OnGLIdleListener listener);

    void setContentPane(GLView content);

    void requestRender();

    void requestLayoutContentPane();

    void lockRenderThread();

    void unlockRenderThread();

    void setLightsOutMode(boolean enabled, boolean animate);

    int getRootWidth();

    int getRootHeight();
}
