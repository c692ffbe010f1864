// Stand-in for the animation clock: the time of the current frame, advanced by the render loop.
package com.android.gallery3d.anim;

import android.os.SystemClock;

public class AnimationTime {
    private static volatile long sTime;

    // Sets the frame time from the system clock; the render loop calls it once per frame.
    public static void update() {
        sTime = SystemClock.uptimeMillis();
    }

    public static long get() {
        return sTime;
    }
}
