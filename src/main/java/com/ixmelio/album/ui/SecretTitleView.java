package com.ixmelio.album.ui;

import android.view.Gravity;

import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.Config;
import com.ixmelio.album.R;

/**
 * Header of the secret-album time line: the camera button at the left (the time line is centred
 * under it) and the poster button at the right, both in the band under the top padding. The
 * poster icon tells the unlock mode (0 gesture, else senior).
 */
public class SecretTitleView extends GLBarView {
    public static class SecretTitleSpec extends GLBarView.Spec {
        public int posterBottomGap;
    }

    private final GLButton mCameraButton;
    private final GLButton mPosterButton;

    public SecretTitleView(AbstractAppActivity activity, GLBarView.Spec spec, int mode) {
        super(activity, spec);
        mCameraButton = new GLButton(0, activity);
        mCameraButton.setIconResource(R.drawable.icon_time_camera);
        mCameraButton.setGravity(Gravity.LEFT);
        addComponent(mCameraButton);
        mPosterButton = new GLButton(1, activity);
        // MODE_SECRET_NORMAL shows the normal poster icon; every other mode shows the senior one.
        mPosterButton.setIconResource(mode == Config.MODE_SECRET_NORMAL ? R.drawable.secret_poseter_normal
                : R.drawable.secret_poseter_senior);
        mPosterButton.setGravity(Gravity.RIGHT);
        addComponent(mPosterButton);
    }

    public GLButton getPosterButton() {
        return mPosterButton;
    }

    public GLButton getCameraButton() {
        return mCameraButton;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Margins alone place the buttons: the left and right paddings put them in opposite
        // corners, both below the top padding.
        mCameraButton.setMargin(mPaddings.left, mPaddings.top, 0, 0);
        mPosterButton.setMargin(0, mPaddings.top, mPaddings.right, 0);
        mCameraButton.layout(0, 0, 0, 0);
        mPosterButton.layout(0, 0, 0, 0);
    }
}
