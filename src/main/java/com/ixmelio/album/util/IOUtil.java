/*
 * Thin file helpers: copying goes to SecretFileManager, deleting uses File.delete and returns
 * false when nothing was removed.
 */
package com.ixmelio.album.util;

import com.ixmelio.album.cache.SecretFileManager;

import java.io.File;

public class IOUtil {

    /** Copies srcPath to destDir/destName, creating destDir when missing. */
    public static void copyFile(String srcPath, String destDir, String destName) {
        SecretFileManager.getInstance().copyFile(new File(srcPath), destDir, destName, false, null);
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
