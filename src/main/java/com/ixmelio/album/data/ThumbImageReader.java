/*
 * Produces a thumbnail bitmap of one size type, from the shared image cache when it can and
 * otherwise by decoding the source file. A house id of 1 or more makes the house's key decrypt the
 * source and protect the cached bytes; a missing house or key gives null. run checks the cache,
 * decodes through decode and decodeStream, JPEG-encodes the result and stores it under house, path
 * and type. Cancellation is checked before and after decoding, so a cancelled job skips the work
 * and the cache write.
 */
package com.ixmelio.album.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixmelio.album.AlbumApp;
import com.ixmelio.album.cache.ImageCache;
import com.ixmelio.album.cache.SecretInputStream;
import com.ixmelio.album.cache.Security;
import com.ixmelio.album.cache.StoreManager;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.util.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thumbnail of one size type: served from the image cache, else decoded from the file (through the
 * house key for a secret house), scaled and put into the cache. Secret thumbnails are cached
 * encrypted with the same key. Micro thumbnails are cropped to their square, the others fit inside
 * their size.
 */
public class ThumbImageReader implements ThreadPool.Job<Bitmap> {
    private static final String TAG = "ThumbImageReader";
    private final String mFilePath;
    private final int mWidth;
    private final int mHeight;
    private final int mType;
    private final boolean mIsRotate;
    /**
     * Values of 1 and up select a house key; lower values decode and cache without a key.
     */
    private final int mHouseId;

    public ThumbImageReader(String filePath, int width, int height, int type, boolean isRotate,
            int houseId) {
        mFilePath = filePath;
        mWidth = width;
        mHeight = height;
        mType = type;
        mIsRotate = isRotate;
        mHouseId = houseId;
    }

    @Override
    public Bitmap run(ThreadPool.JobContext jc) {
        Security security = null;
        if (mHouseId >= 1) {
            SecretHouse house = AlbumApp.app.getSecretHouseSet().getSecretHouse(mHouseId);
            security = house != null ? house.getSecurity() : null;
            // A missing house ends the job with null rather than decoding encrypted bytes as plain
            // ones.
            if (security == null) return null;
        }
        ImageCache cache = StoreManager.getInstance().getImageCache();
        ImageCache.ImageData data = cache.getImageData(mHouseId, mFilePath, mType, security);
        if (data != null) {
            // Cached bytes start at mOffset, so only length minus offset is decoded. Undecodable
            // data falls through to a fresh decode.
            Bitmap cached = BitmapFactory.decodeByteArray(data.mData, data.mOffset,
                    data.mData.length - data.mOffset);
            if (cached != null) return cached;
        }
        if (jc.isCancelled()) return null;
        Bitmap bitmap;
        try {
            bitmap = decode(security);
        } catch (IOException e) {
            Log.w(TAG, "cannot decode " + mFilePath + ": " + e);
            return null;
        }
        // A failed or cancelled decode returns without caching, so nothing partial is stored.
        if (bitmap == null || jc.isCancelled()) return bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The JPEG bytes are cached rather than the bitmap, at MediaItem.CACHED_IMAGE_QUALITY.
        bitmap.compress(Bitmap.CompressFormat.JPEG, MediaItem.CACHED_IMAGE_QUALITY, out);
        cache.putImageData(mHouseId, mFilePath, mType, out.toByteArray(), security);
        return bitmap;
    }

    private Bitmap decode(Security security) throws IOException {
        int[] size = MediaItem.getThumbImageSize(mType);
        // When mIsRotate is set, the target width and height swap; e.g. a 320x240 box becomes
        // 240x320.
        int targetW = mIsRotate ? size[1] : size[0];
        int targetH = mIsRotate ? size[0] : size[1];
        BitmapFactory.Options options = new BitmapFactory.Options();
        int w = mWidth;
        int h = mHeight;
        // Unknown stored dimensions cost an extra pass that reads only the header. If that still
        // gives no size, the result is null.
        if (w <= 0 || h <= 0) {
            options.inJustDecodeBounds = true;
            decodeStream(security, options);
            w = options.outWidth;
            h = options.outHeight;
            if (w <= 0 || h <= 0) return null;
            options.inJustDecodeBounds = false;
        }
        boolean crop = mType == MediaItem.IMAGE_SIZE_TYPE_MICRO;
        // Micro thumbnails must cover the box and take the larger ratio; others must fit and take
        // the smaller. For 4000x2000 into 200x200, cover gives 0.1 and fit gives 0.05.
        float scale = crop ? Math.max((float) targetW / w, (float) targetH / h)
                : Math.min((float) targetW / w, (float) targetH / h);
        options.inSampleSize = 1;
        while (scale * options.inSampleSize * 2 <= 1) options.inSampleSize *= 2;
        Bitmap bitmap = decodeStream(security, options);
        if (bitmap == null) return null;
        w = bitmap.getWidth();
        h = bitmap.getHeight();
        if (crop) {
            // The scale is recomputed from the bitmap actually decoded, because that is what gets
            // drawn.
            scale = Math.max((float) targetW / w, (float) targetH / h);
            Bitmap target = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            // Centers the scaled image. With 500x250 and scale max(0.4, 0.8) = 0.8, the drawn size
            // is 400x200, offset (200-400)/2 = -100 horizontally and 0 vertically, so 100 pixels
            // are cut from each side.
            canvas.translate((targetW - w * scale) / 2, (targetH - h * scale) / 2);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
            bitmap.recycle();
            return target;
        }
        scale = Math.min((float) targetW / w, (float) targetH / h);
        // A bitmap already inside the box is returned as is and never enlarged.
        if (scale >= 1) return bitmap;
        // Rounded sizes are kept at least 1, so a very thin image still gives a valid bitmap. The
        // source is recycled only when createScaledBitmap returned a new object.
        Bitmap target = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
        if (target != bitmap) bitmap.recycle();
        return target;
    }

    private Bitmap decodeStream(Security security, BitmapFactory.Options options) throws IOException {
        File file = new File(mFilePath);
        // Each call opens a fresh stream, decrypting when a key is given, so the bounds pass and
        // the pixel pass each read from the start. The stream is closed even when decoding throws.
        InputStream in = security != null ? new SecretInputStream(file, true, security)
                : new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
