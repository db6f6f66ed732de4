// Stand-in for Alipay's com.alipay.sdk.app.PayTask (alipaysdk-android; no reachable registry serves it).
// A billing stand-in with no wallet behind it: every payment comes back unpaid, as a user cancel ("6001").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers with the keys resultStatus, result and memo, as the Alipay client does. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
