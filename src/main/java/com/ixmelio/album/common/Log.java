/*
 * Forwards each logging call unchanged to android.util.Log and returns its result. The nested
 * TimeTracer logs debug lines giving the milliseconds between successive printTime calls.
 */
package com.ixmelio.album.common;

import android.os.SystemClock;

public class Log {

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }

    /** Logs the time spent since the previous printTime call (or since creation) when enabled. */
    public static class TimeTracer {
        private final String mTag;
        private final boolean mEnabled;
        private long mLastTime;

        public TimeTracer(String tag, boolean enabled) {
            mTag = tag;
            mEnabled = enabled;
            // uptimeMillis is monotonic, so differences are never negative, though time spent in
            // deep sleep is not counted.
            mLastTime = SystemClock.uptimeMillis();
        }

        public void printTime(String label) {
            if (!mEnabled) return;
            long now = SystemClock.uptimeMillis();
            d(mTag, label + ": " + (now - mLastTime) + "ms");
            // Resets the baseline, so the next line reports only the time since this call.
            mLastTime = now;
        }
    }
}
