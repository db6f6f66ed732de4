// Stand-in for JPush's cn.jpush.android.api.JPushInterface (JPush Android SDK 3.x; no reachable registry serves it).
// A local push service: it keeps the alias, tags and stopped state (in the app's preferences) and answers
// setAliasAndTags with success. deliver(...) hands a message to the app the way the push service does,
// as a broadcast to the app's own receivers; a stopped push delivers nothing.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPush";
    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        if (debug) Log.d(TAG, "init " + context.getPackageName());
    }

    /** A null alias or null tags leave the stored value as it is. The callback gets 0 on the main thread. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null) editor.putString("alias", alias);
        if (tags != null) editor.putStringSet("tags", new HashSet<>(tags));
        editor.apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    public static String getAlias(Context context) {
        return prefs(context).getString("alias", null);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Delivers a push as the service would: a broadcast with this action, category and package = the app,
     * carrying extras. Returns false (nothing sent) while push is stopped.
     */
    public static boolean deliver(Context context, String action, Bundle extras) {
        if (isPushStopped(context)) return false;
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        if (extras != null) intent.putExtras(extras);
        context.sendBroadcast(intent);
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
    }
}
