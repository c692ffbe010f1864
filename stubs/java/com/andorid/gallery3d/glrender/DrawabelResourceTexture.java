// Stand-in for the glrender DrawabelResourceTexture: a texture of a resource loaded as a Drawable.
package com.andorid.gallery3d.glrender;

import android.content.Context;

public class DrawabelResourceTexture extends ResourceTexture {
    public DrawabelResourceTexture(Context context, int resId) {
        super(context, resId);
    }
}
