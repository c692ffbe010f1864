// Stand-in for the glrender ResourceTexture: a texture of a drawable resource, sized by it.
package com.andorid.gallery3d.glrender;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceTexture extends BasicTexture {
    public ResourceTexture(Context context, int resId) {
        Drawable d = context.getResources().getDrawable(resId, null);
        setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }
}
