// Stand-in for the cloud-disk client: the cloud's files live in a folder on this machine.
package com.ixmelio.kuaipan.api;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KuaipanHelper {
    private File getRoot() {
        File root = new File(Environment.getExternalStorageDirectory(), "kuaipan-cloud");
        root.mkdirs();
        return root;
    }

    public String[] list() {
        String[] names = getRoot().list();
        return names == null ? new String[0] : names;
    }

    public boolean upload(String localPath) {
        File src = new File(localPath);
        return copy(src, new File(getRoot(), src.getName()));
    }

    public boolean download(String name, File dest) {
        return copy(new File(getRoot(), name), dest);
    }

    public boolean delete(String name) {
        return new File(getRoot(), name).delete();
    }

    private static boolean copy(File src, File dest) {
        if (!src.isFile()) return false;
        dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
