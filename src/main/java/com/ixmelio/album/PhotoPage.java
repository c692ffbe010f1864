/*
 * Shows one media item full screen. onCreate resolves the item from its path and builds a root
 * pane that holds a single photo view. onResume installs that pane and starts a thread-pool job
 * that decodes a screen-sized bitmap; the job posts the bitmap to the GL handler, which gives it
 * to the view as a texture. onPause cancels the job. Back hands the item's path to the state below
 * as the result before finishing.
 */
package com.ixmelio.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.andorid.gallery3d.glrender.BitmapTexture;
import com.andorid.gallery3d.glrender.GLCanvas;
import com.anodrid.flip.FlipPaper;
import com.anodrid.flip.FlipPaperOwner;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.ui.GLView;
import com.ixmelio.album.ui.SynchronizedHandler;
import com.ixmelio.album.util.Future;
import com.ixmelio.album.util.ThreadPool;

/** Full-screen viewer of one photo. Back returns its path as "return-index-hint". */
public class PhotoPage extends ActivityState implements FlipPaperOwner {
    private static final String TAG = "PhotoPage";

    public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
    public static final String KEY_RETURN_INDEX_HINT = "return-index-hint";

    private MediaItem mItem;
    private GLRootPane mRootPane;
    private PhotoView mPhotoView;
    private Handler mHandler;
    private Future<Void> mLoadTask;

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        mItem = (MediaItem) mActivity.getDataManager().getMediaObject(
                data.getString(KEY_MEDIA_ITEM_PATH));
        mHandler = new SynchronizedHandler(mActivity.getGLController().getGLRoot());
        mPhotoView = new PhotoView(mActivity);
        // onLayout is replaced so only the photo view is laid out, at the pane's full size. The
        // base layout would place a slot view this pane never gets.
        mRootPane = new GLRootPane(mActivity) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                mPhotoView.layout(0, 0, right - left, bottom - top);
            }
        };
        mRootPane.addComponent(mPhotoView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.getGLController().getGLRoot().setContentPane(mRootPane);
        // Each resume starts a new load, so the photo is decoded again after every pause.
        loadPhoto();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLoadTask != null) mLoadTask.cancel();
        mLoadTask = null;
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra(KEY_RETURN_INDEX_HINT, mItem.getPath().toString());
        // This has effect only when the page was started for a result; finishing then passes the
        // result to the state below.
        setStateResult(Activity.RESULT_OK, result);
        super.onBackPressed();
    }

    private void loadPhoto() {
        mLoadTask = mActivity.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(final ThreadPool.JobContext jc) {
                final Bitmap bitmap = mItem.requestImage(MediaItem.IMAGE_SIZE_TYPE_SCREEN).run(jc);
                if (bitmap == null || jc.isCancelled()) return null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because onPause may cancel the job after the post but
                        // before this runs.
                        if (!jc.isCancelled()) mPhotoView.setPhoto(new BitmapTexture(bitmap),
                                mItem.getRotation());
                    }
                });
                return null;
            }
        });
    }

    @Override
    public FlipPaper getFlipPaper() {
        // With no paper, the state manager treats this page as a normal one: switchState replaces
        // it, and resuming it turns page flipping off.
        return null;
    }

    @Override
    public void clearTextures() {
    }

    /** Draws the photo fitted and centred on the page background. */
    private class PhotoView extends GLView {
        private final int mBackground;
        private BitmapTexture mTexture;
        private int mRotation;

        PhotoView(Context context) {
            mBackground = context.getResources().getColor(R.color.photopage_background);
        }

        void setPhoto(BitmapTexture texture, int rotation) {
            // The previous texture is recycled before it is replaced.
            if (mTexture != null) mTexture.recycle();
            mTexture = texture;
            mRotation = rotation;
            invalidate();
        }

        @Override
        protected void render(GLCanvas canvas) {
            int width = getWidth();
            int height = getHeight();
            canvas.fillRect(0, 0, width, height, mBackground);
            if (mTexture == null) return;
            // A rotation of 90 or 270 swaps the sides used for fitting. For a 4000x3000 texture at
            // 90 on a 1080x1920 view: w = 3000, h = 4000, scale = min(0.36, 0.48) = 0.36. The
            // texture is drawn 1440x1080 around the centre, then turned to cover 1080x1440.
            boolean rotated = mRotation % 180 != 0;
            int w = rotated ? mTexture.getHeight() : mTexture.getWidth();
            int h = rotated ? mTexture.getWidth() : mTexture.getHeight();
            if (w <= 0 || h <= 0) return;
            float scale = Math.min((float) width / w, (float) height / h);
            int dw = Math.round((rotated ? h : w) * scale);
            int dh = Math.round((rotated ? w : h) * scale);
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
            canvas.translate(width / 2, height / 2);
            canvas.rotate(mRotation, 0, 0, 1);
            mTexture.draw(canvas, -dw / 2, -dh / 2, dw, dh);
            canvas.restore();
        }
    }
}
