package com.ixmelio.album.common;

public class BitmapUtils {

    /** Formats that BitmapRegionDecoder can open for tiled viewing of large images. */
    public static boolean isSupportedByRegionDecoder(String mimeType) {
        // Null gives false, and the match ignores case, so "IMAGE/PNG" passes.
        if (mimeType == null) return false;
        mimeType = mimeType.toLowerCase();
        return mimeType.startsWith("image/") && (mimeType.equals("image/jpeg")
                || mimeType.equals("image/jpg") || mimeType.equals("image/png")
                || mimeType.equals("image/webp"));
    }

    /** Only JPEG keeps its rotation in the EXIF orientation tag. */
    public static boolean isRotationSupported(String mimeType) {
        if (mimeType == null) return false;
        mimeType = mimeType.toLowerCase();
        // The nonstandard "image/jpg" is accepted alongside "image/jpeg".
        return mimeType.equals("image/jpeg") || mimeType.equals("image/jpg");
    }
}
