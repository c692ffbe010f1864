package com.ixmelio.album;

import android.app.Activity;

/** The activity resumes and pauses it with itself; no page reads the device orientation. */
public class OrientationManager {

    /**
     * The activity is not kept, and every method does nothing.
     */
    public OrientationManager(Activity activity) {
    }

    public void resume() {
    }

    public void pause() {
    }
}
