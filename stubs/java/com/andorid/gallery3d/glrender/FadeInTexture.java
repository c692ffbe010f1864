// Stand-in for the glrender FadeInTexture: blends a placeholder colour into a texture over a duration of frame time.
package com.andorid.gallery3d.glrender;

import com.android.gallery3d.anim.AnimationTime;

public class FadeInTexture implements Texture {
    private final int mColor;
    private final BasicTexture mTexture;
    private final int mDuration;
    private final long mStartTime;

    public FadeInTexture(int color, BasicTexture texture, int duration) {
        mColor = color;
        mTexture = texture;
        mDuration = duration;
        mStartTime = AnimationTime.get();
    }

    public boolean isAnimating() {
        return AnimationTime.get() - mStartTime < mDuration;
    }

    @Override
    public int getWidth() {
        return mTexture.getWidth();
    }

    @Override
    public int getHeight() {
        return mTexture.getHeight();
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        if (isAnimating()) {
            float ratio = (float) (AnimationTime.get() - mStartTime) / mDuration;
            canvas.fillRect(x, y, w, h, mColor);
            canvas.save(GLCanvas.SAVE_FLAG_ALPHA);
            canvas.setAlpha(canvas.getAlpha() * ratio);
            mTexture.draw(canvas, x, y, w, h);
            canvas.restore();
        } else {
            mTexture.draw(canvas, x, y, w, h);
        }
    }
}
