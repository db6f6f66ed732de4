package com.cynovio.utils;

import android.os.Handler;
import android.os.Looper;

public class AppUtil {

    /** A handler on the main thread whose messages go to the callback. */
    public static Handler getHandler(Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback);
    }
}
