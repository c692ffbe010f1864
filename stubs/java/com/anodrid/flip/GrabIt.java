// Stand-in for the flip library's GrabIt: a screenshot of a plain Android view.
package com.anodrid.flip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class GrabIt {
    public static Bitmap takeScreenshot(View view, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), config);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
