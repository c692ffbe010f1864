package com.ixmelio.album;

import android.app.Activity;
import android.view.OrientationEventListener;

/** Follows the device orientation, in steps of 90 degrees, while the activity is resumed. */
public class OrientationManager {
    private final OrientationEventListener mListener;
    private int mOrientation;

    public OrientationManager(Activity activity) {
        mListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) mOrientation = (orientation + 45) / 90 * 90 % 360;
            }
        };
    }

    public void resume() {
        mListener.enable();
    }

    public void pause() {
        mListener.disable();
    }
}
