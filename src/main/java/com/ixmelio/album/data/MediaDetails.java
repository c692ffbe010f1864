package com.ixmelio.album.data;

import android.media.ExifInterface;

import java.io.IOException;
import java.util.TreeMap;

/**
 * Keyed details: 1 title, 3 date, 4 {lat,lng}, 5 width, 6 height, 7 orientation, 10 size, 200 path.
 */
public class MediaDetails {
    public static final int INDEX_WIDTH = 5;
    public static final int INDEX_HEIGHT = 6;

    /**
     * Sorted by key, so iteration follows key order; adding a key again replaces its value.
     */
    private final TreeMap<Integer, Object> mDetails = new TreeMap<Integer, Object>();

    public void addDetail(int key, Object value) {
        mDetails.put(key, value);
    }

    public Object getDetail(int key) {
        return mDetails.get(key);
    }

    /** Adds width and height from the file's EXIF (or JPEG frame) data when present. */
    public static void extractExifInfo(MediaDetails details, String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            // Both are added or neither, so this never leaves one dimension without the other. A
            // missing tag reads as 0.
            if (width > 0 && height > 0) {
                details.addDetail(INDEX_WIDTH, width);
                details.addDetail(INDEX_HEIGHT, height);
            }
        } catch (IOException e) {
            // no readable EXIF: the size stays unknown
        }
    }
}
