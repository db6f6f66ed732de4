// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechUtility (vendor jar Msc.jar; no reachable registry serves it).
// The speech service set-up; it only keeps its parameters ("appid=...").
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }

    @Override
    public String toString() {
        return params;
    }
}
