package com.veltatix.nveffectkit.utils;

import android.util.Log;

/**
 * The kit's log calls, written through android.util.Log.
 */
public class NveLog {

    /**
     * Calls go straight to Log, with no level filtering here.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
