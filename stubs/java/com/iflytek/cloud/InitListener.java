// Stand-in for iFlytek MSC's com.iflytek.cloud.InitListener (vendor jar Msc.jar; no reachable registry serves it).
package com.iflytek.cloud;

public interface InitListener {
    /** code 0 means success. */
    void onInit(int code);
}
