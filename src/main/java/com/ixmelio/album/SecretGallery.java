package com.ixmelio.album;

import android.os.Bundle;
import android.os.Handler;

/** The secret space: the time line of a secret album, named by media-path, show-mode and secret_flag. */
public class SecretGallery extends AbstractAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_main);
        mUiHandler = new Handler();
        // The extras pass unchanged; a launch without extras gives the page null data.
        getStateManager().startState(TimeLinePage.class, getIntent().getExtras());
    }
}
