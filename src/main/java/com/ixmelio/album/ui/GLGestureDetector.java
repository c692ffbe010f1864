package com.ixmelio.album.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture detector for GL views. GL views may be built off the UI thread, so its timers (show
 * press, long press, tap confirm) always run on the main looper.
 */
public class GLGestureDetector {
    private final GestureDetector mDetector;

    public GLGestureDetector(Context context, GestureDetector.SimpleOnGestureListener listener) {
        // With a main-looper Handler, the constructing thread needs no looper of its own.
        mDetector = new GestureDetector(context, listener, new Handler(Looper.getMainLooper()));
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }
}
