package com.ixmelio.album;

import android.app.Activity;
import android.content.Intent;

/** Common base of every screen: the app handle and the slide animations between screens. */
public class BaseActivity extends Activity {

    public GalleryApp getGalleryApplication() {
        return (GalleryApp) getApplication();
    }

    public void backToLastActivity() {
        finish();
        // The transition applies only when it is called right after finish or startActivity, so
        // keep this order.
        overridePendingTransition(R.anim.layout_in, R.anim.layout_out_right);
    }

    public void startActivityByAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.layout_in_right, R.anim.layout_over);
    }
}
