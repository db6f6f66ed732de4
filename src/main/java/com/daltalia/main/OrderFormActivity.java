/*
 * Hosts OrderFormFragment and lets a fragment handle the Back key first. onKeyDown asks the
 * registered ActivityBackCallback and uses normal handling only when no callback is set or the
 * callback returns false. Pauses and resumes are reported to Umeng analytics.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.daltalia.fragment.orderform.OrderFormFragment;
import com.daltalia.interfaces.ActivityBackCallback;
import com.umeng.analytics.MobclickAgent;

/**
 * 订单管理
 */
public class OrderFormActivity extends BaseSameLayoutFragmentActivity {

    /**
     * Set by OrderFormDetailFragment while it is shown, cleared in its onDestroyView.
     */
    private volatile ActivityBackCallback callback;

    public void setCallback(ActivityBackCallback callback) {
        // Passing null removes the handler, and Back then works normally.
        this.callback = callback;
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        OrderFormFragment fragment = new OrderFormFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, fragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回键时，先交给回调处理
            // Only the Back key is offered to the callback; every other key goes straight to the
            // default handling.
            if (callback != null && callback.onKeyBackDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
