/*
 * Opens the recycle box by setting up the UI handler and starting a RecyclePage on the state stack
 * for the fixed recycled-image album path.
 */
package com.ixmelio.album;

import android.os.Bundle;
import android.os.Handler;

/** The recycle box: deleted photos, to recover or delete for good. */
public class RecycleActivity extends AbstractAppActivity {
    private static final String RECYCLE_ALBUM_PATH = "/recycled/image/1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_main);
        mUiHandler = new Handler();
        Bundle data = new Bundle();
        data.putString(RecyclePage.KEY_MEDIA_PATH, RECYCLE_ALBUM_PATH);
        getStateManager().startState(RecyclePage.class, data);
    }
}
