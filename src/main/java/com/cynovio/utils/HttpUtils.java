package com.cynovio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class HttpUtils {

    /** @param toastMsg shown as a toast when there is no connection (nothing if empty) */
    public static boolean isNetworkConnected(Context context, String toastMsg) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && !TextUtils.isEmpty(toastMsg)) ToastUtil.shortToast(context, toastMsg);
        return connected;
    }
}
