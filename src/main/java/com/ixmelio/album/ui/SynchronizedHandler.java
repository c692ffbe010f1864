package com.ixmelio.album.ui;

import android.os.Handler;
import android.os.Message;

import com.andorid.gallery3d.glrender.GLRoot;

/** A Handler that holds the GL root's render lock while it dispatches each message. */
public class SynchronizedHandler extends Handler {
    private final GLRoot mRoot;

    public SynchronizedHandler(GLRoot root) {
        mRoot = root;
    }

    @Override
    public void dispatchMessage(Message message) {
        // While a message is handled, the render thread cannot run. The finally block releases the
        // lock even when the handler throws.
        mRoot.lockRenderThread();
        try {
            super.dispatchMessage(message);
        } finally {
            mRoot.unlockRenderThread();
        }
    }
}
