/*
 * Thin wrappers over android.util.Log; every message passes through String.valueOf, so null logs
 * as "null" instead of failing.
 */
package com.cynovio.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "cynovio";

    /**
     * Uses the shared tag, as other does.
     */
    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** 其它信息 (the library's own traces) */
    public static void other(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
