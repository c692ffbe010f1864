/*
 * Works out media store bucket ids for known folders and inserts a row for a file into the
 * external images table. The title, MIME type, size, dates and bucket are all taken from the file
 * path and the file on disk.
 */
package com.ixmelio.album.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.ixmelio.album.data.DataManager;

import java.io.File;
import java.util.Locale;

public class MediaSetUtils {
    /**
     * Both ids are computed once, at class load, from the external storage path current at that
     * moment.
     */
    public static final int CAMERA_BUCKET_ID = getBucketId(
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera");
    public static final int DOWNLOAD_BUCKET_ID = getBucketId(
            Environment.getExternalStorageDirectory().toString() + "/"
                    + Environment.DIRECTORY_DOWNLOADS);

    /** The media store's bucket id of a folder: the hash of its lower-cased path. */
    private static int getBucketId(String path) {
        // Locale.ROOT keeps the lower-casing the same whatever the device locale; the hash may be
        // negative.
        return path.toLowerCase(Locale.ROOT).hashCode();
    }

    /** Registers the file at filePath in the media store again, keeping its original date taken. */
    public static void updateLocalMediaHouse(Context context, String filePath, DataManager manager,
            long dateTakenMs) {
        File file = new File(filePath);
        // filePath must name a directory too, because dir is dereferenced below.
        File dir = file.getParentFile();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Without a dot the extension is empty; "IMG_1.JPG" gives "jpg" and, below, the title
        // "IMG_1".
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // DATE_ADDED and DATE_MODIFIED are kept in seconds, while DATE_TAKEN stays in milliseconds
        // as passed in.
        long now = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        values.put(MediaStore.Images.Media.TITLE, dot < 0 ? name : name.substring(0, dot));
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // An unknown or empty extension falls back to image/jpeg.
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType != null ? mimeType : "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTakenMs);
        values.put(MediaStore.Images.Media.DATE_ADDED, now);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Images.Media.BUCKET_ID, getBucketId(dir.getAbsolutePath()));
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
