// Stand-in for the glrender DrawabelResourceTexture: a texture of a resource loaded as a Drawable, sized by it.
package com.andorid.gallery3d.glrender;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawabelResourceTexture extends BasicTexture {
    protected Drawable mDrawable;

    public DrawabelResourceTexture(Context context, int resId) {
        mDrawable = context.getResources().getDrawable(resId, null);
        setSize(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
    }

    @Override
    public void recycle() {
        mDrawable = null;
    }
}
