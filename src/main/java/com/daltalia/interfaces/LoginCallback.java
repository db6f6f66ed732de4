/*
 * Reports a login outcome: a message on success, a flag on failure.
 */
package com.daltalia.interfaces;

/**
 * Description: 登录接口回调
 */

public interface LoginCallback {

    void onLoginSuccess(String msg);

    void onLoginFail(boolean isMessage);
}
