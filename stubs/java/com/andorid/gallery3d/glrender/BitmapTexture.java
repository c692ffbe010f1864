// Stand-in for the glrender BitmapTexture: a texture wrapping a loaded bitmap, sized like it.
package com.andorid.gallery3d.glrender;

import android.graphics.Bitmap;

public class BitmapTexture extends BasicTexture {
    protected Bitmap mContentBitmap;

    public BitmapTexture(Bitmap bitmap) {
        mContentBitmap = bitmap;
        setSize(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void recycle() {
        mContentBitmap = null;
    }
}
