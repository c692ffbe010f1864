// Stands in for the update-check SDK: asks the album server (system property album.server) for the newest version.
package com.baidu.kirin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.kirin.objects.KirinCheckState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * postUserChoice sends nothing, unlike the SDK, which reports the choice; it gives the listener a
 * JSON object holding only the choice, at once on the calling thread.
 */
public class StatUpdateAgent {
    public static void checkUpdate(final Context context, boolean unknown,
            final CheckUpdateListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                KirinCheckState state = KirinCheckState.ERROR_CHECK_VERSION;
                final HashMap<String, String> data = new HashMap<String, String>();
                try {
                    JSONObject json = new JSONObject(get(System.getProperty("album.server")
                            + "/bottle/bottle/version"));
                    for (Iterator<String> it = json.keys(); it.hasNext();) {
                        String key = it.next();
                        data.put(key, json.getString(key));
                    }
                    int installed = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    state = json.getInt("versioncode") > installed
                            ? KirinCheckState.NEWER_VERSION_FOUND : KirinCheckState.ALREADY_UP_TO_DATE;
                } catch (Exception e) {
                    data.clear();
                }
                final KirinCheckState result = state;
                handler.post(new Runnable() {
                    public void run() {
                        listener.checkUpdateResponse(result, data);
                    }
                });
            }
        }).start();
    }

    public static void postUserChoice(Context context, int choice, PostChoiceListener listener) {
        listener.PostUpdateChoiceResponse(new JSONObject(Collections.singletonMap("choice", choice)));
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
