// Stands in for the Baidu page-view analytics SDK: keeps the pages started and not yet ended.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    private static boolean sDebugOn;
    private static final List<String> sOpenPages = new ArrayList<String>();

    public static void setDebugOn(boolean on) {
        sDebugOn = on;
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        sOpenPages.add(pageName);
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        sOpenPages.remove(pageName);
    }
}
