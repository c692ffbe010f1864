package com.ixmelio.album.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows short toasts from any thread: the toast is always posted to the main looper. */
public class ToastUtil {
    private static Context sContext;
    private static Handler sHandler;

    /**
     * Must be called before either show method, which uses both fields without a check.
     */
    public static void init(Context context) {
        sContext = context;
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void show(final String text) {
        // Posting lets any thread call this; the toast appears later, on the main looper.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(int resId) {
        show(sContext.getString(resId));
    }
}
