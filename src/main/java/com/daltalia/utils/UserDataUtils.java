package com.daltalia.utils;

import android.content.Context;

/**
 * Remembers the app version under which the RN hot-fix files were kept, so they can be cleared
 * when the installed app changes.
 */
public class UserDataUtils {

    private static final String SP_NAME = "user_data";
    private static final String KEY_APP_VERSION = "appVersion";

    /** The stored version, or null when none has been stored. */
    public static String getAppVersion(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_APP_VERSION, null);
    }

    public static void setAppVersion(Context context, String version) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_APP_VERSION, version).apply();
    }
}
