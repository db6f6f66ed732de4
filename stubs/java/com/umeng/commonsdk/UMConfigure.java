// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (umsdk common; no reachable registry serves it).
// SDK set-up; nothing to set up without the Umeng service.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
