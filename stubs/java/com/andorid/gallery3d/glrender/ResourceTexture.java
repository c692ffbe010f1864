// Stand-in for the glrender ResourceTexture: a texture from a drawable resource, as big as its decoded bitmap.
package com.andorid.gallery3d.glrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public class ResourceTexture extends BasicTexture {
    protected final Context mContext;
    protected final int mResId;
    protected Bitmap mBitmap;

    public ResourceTexture(Context context, int resId) {
        mContext = context;
        mResId = resId;
        mBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (mBitmap != null) {
            setSize(mBitmap.getWidth(), mBitmap.getHeight());
        } else {
            Drawable d = context.getResources().getDrawable(resId, null);
            setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
    }

    @Override
    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
