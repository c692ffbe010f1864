package com.ixmelio.album.util;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class GalleryUtils {
    /**
     * Stays -1 until initialize runs, and dpToPixel returns negative sizes before then.
     */
    private static float sPixelDensity = -1f;

    public static void initialize(Context context) {
        sPixelDensity = context.getResources().getDisplayMetrics().density;
    }

    /** GLSurfaceView names its render thread "GLThread <id>"; blocking work must not run there. */
    public static void assertNotInRenderThread() {
        // Matches by name only, so any thread whose name starts with GLThread also fails.
        if (Thread.currentThread().getName().startsWith("GLThread")) {
            throw new AssertionError("should not do this in render thread");
        }
    }

    /** (0, 0) is MediaItem.INVALID_LATLNG, stored when a photo has no location. */
    public static boolean isValidLocation(double latitude, double longitude) {
        return latitude != 0 || longitude != 0;
    }

    public static byte[] getBytes(String in) {
        return in.getBytes(StandardCharsets.UTF_8);
    }

    public static int dpToPixel(int dp) {
        // For example, density 1.5 turns 10 dp into 15 px.
        return Math.round(sPixelDensity * dp);
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such dimension.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Perspective seen from the eye at (x, y, z) onto the plane z = 0 (column-major): a point p
     * maps to ((-z*px + x*pz) / (pz - z), (-z*py + y*pz) / (pz - z)).
     */
    public static void setViewPointMatrix(float[] matrix, float x, float y, float z) {
        Arrays.fill(matrix, 0, 16, 0);
        // w comes out as pz - z, so points already on z = 0 keep their x and y.
        matrix[0] = matrix[5] = matrix[15] = -z;
        matrix[8] = x;
        matrix[9] = y;
        // matrix[10] passes pz through as the depth.
        matrix[10] = matrix[11] = 1;
    }

    public static String readTextFile(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int size;
        try {
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
        } finally {
            // Closes the stream even when a read fails, so the caller must not reuse it.
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
