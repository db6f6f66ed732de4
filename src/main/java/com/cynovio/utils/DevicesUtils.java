package com.cynovio.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DevicesUtils {

    /**
     * The IMEI when READ_PHONE_STATE is granted and the system still gives it (not from Android
     * 10 on), else ANDROID_ID; "" when neither is known, never null.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getIMEI(Context context) {
        String id = null;
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) id = tm.getDeviceId();
            }
        } catch (SecurityException e) { // Android 10+: device ids are for privileged apps only
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id)) id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
