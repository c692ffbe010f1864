// Stand-in for the glrender NinePatchTexture: a stretchable nine-patch drawable as a texture.
package com.andorid.gallery3d.glrender;

import android.content.Context;

public class NinePatchTexture extends ResourceTexture {
    public NinePatchTexture(Context context, int resId) {
        super(context, resId);
    }
}
