/*
 * Represents one photo kept in a secret house. Its row data comes from the secret provider's
 * images table, and its pixels from the encrypted file named by the row id. Thumbnails go through
 * ThumbImageReader with the house id, so decoding and caching use that house's key. Full-size
 * viewing opens a region decoder over a decrypting stream. delete removes the row and the file
 * through the provider.
 */
package com.ixmelio.album.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.cache.SecretInputStream;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.util.GalleryUtils;
import com.ixmelio.album.util.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A photo inside a secret house, at "/secret/<house>/image/item/<id>". Its file is the encrypted
 * copy in the secret store; filePath keeps where it came from.
 */
public class SecretPhoto extends Photo {
    private static final String TAG = "SecretPhoto";
    public static final String[] PROJECTION = Photo.PROJECTION;

    public SecretPhoto(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
        // For "/secret/3/image/item/7", split() gives [secret, 3, image, item, 7], so index 1
        // yields house 3. A non-numeric segment throws NumberFormatException.
        mHouseId = Integer.parseInt(path.split()[1]);
    }

    public SecretPhoto(Path path, GalleryApp application, int id) {
        super(path, application, id);
        mHouseId = Integer.parseInt(path.split()[1]);
    }

    @Override
    protected Cursor getCursorById(int id) {
        // Item cursors for this photo are read from the secret provider's images table with the
        // shared projection.
        return Album.getItemCursor(mApplication.getSecretMediaProvider(), MediaProvider.URI_IMAGE,
                PROJECTION, id);
    }

    private String getSecretFilePath() {
        return mApplication.getSecretMediaProvider().getSecretFilePath(String.valueOf(id));
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // width and height are the stored dimensions; when they are not positive, ThumbImageReader
        // reads the bounds from the file itself.
        return new ThumbImageReader(getSecretFilePath(), width, height, type, isRotate(this),
                mHouseId);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        return new ThreadPool.Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
                InputStream in = null;
                try {
                    in = new SecretInputStream(new File(getSecretFilePath()), true,
                            mApplication.getSecretHouseSet().getSecretHouse(mHouseId).getSecurity());
                    return BitmapRegionDecoder.newInstance(in, false);
                } catch (IOException e) {
                    Log.w(TAG, "cannot decode " + getPath() + ": " + e);
                    return null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        };
    }

    /** Removes the photo and its encrypted file for good. */
    @Override
    public void delete(Context context) {
        // Must run off the render thread, since deleteImage does database and file work.
        GalleryUtils.assertNotInRenderThread();
        mApplication.getSecretMediaProvider().deleteImage(mPath);
    }
}
