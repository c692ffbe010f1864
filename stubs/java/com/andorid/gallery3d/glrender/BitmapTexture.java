// Stand-in for the glrender BitmapTexture: a texture of a loaded bitmap, sized like it.
package com.andorid.gallery3d.glrender;

import android.graphics.Bitmap;

public class BitmapTexture extends BasicTexture {
    public BitmapTexture(Bitmap bitmap) {
        setSize(bitmap.getWidth(), bitmap.getHeight());
    }
}
