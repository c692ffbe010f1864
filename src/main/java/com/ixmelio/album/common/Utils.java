package com.ixmelio.album.common;

import android.net.Uri;
import android.provider.MediaStore;

public class Utils {
    private static final String TAG = "Utils";
    private static final long POLY64REV = 0xC96C5795D7870F42L;
    private static final long INITIALCRC = 0xFFFFFFFFFFFFFFFFL;
    private static final long[] sCrcTable = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            long part = i;
            for (int j = 0; j < 8; j++) {
                part = (part & 1) != 0 ? (part >>> 1) ^ POLY64REV : part >>> 1;
            }
            sCrcTable[i] = part;
        }
    }

    public static void assertTrue(boolean cond) {
        if (!cond) throw new AssertionError();
    }

    /** CRC-64 (ECMA polynomial, reflected); stable across runs since cache keys persist on disk. */
    public static long crc64Long(byte[] buffer) {
        long crc = INITIALCRC;
        for (byte b : buffer) {
            // The low byte of the running CRC, xored with the input byte, picks the table entry.
            crc = sCrcTable[((int) crc ^ b) & 0xff] ^ (crc >>> 8);
        }
        return crc;
    }

    public static Uri getContentUri(String volumeName) {
        return MediaStore.Files.getContentUri(volumeName);
    }

    public static void waitWithoutInterrupt(Object object) {
        try {
            // The caller must hold the monitor of object. An interrupt is logged and swallowed,
            // which clears the interrupted status, so callers should wait in a loop that rechecks
            // their condition.
            object.wait();
        } catch (InterruptedException e) {
            Log.w(TAG, "unexpected interrupt: " + object);
        }
    }

    /** Keeps private names (album titles) out of the log: only the first character is shown. */
    public static String maskDebugInfo(Object info) {
        if (info == null) return null;
        String s = info.toString();
        // For example, "Holiday" becomes "H***", and a one-character string is returned unchanged.
        return s.length() <= 1 ? s : s.charAt(0) + "***";
    }

    /** True when the ascending values follow each other without gaps, e.g. 3,4,5. */
    public static boolean isSeriesArray(int[] values) {
        // Empty and one-element arrays count as a series.
        for (int i = 1; i < values.length; i++) {
            if (values[i] != values[i - 1] + 1) return false;
        }
        return true;
    }
}
