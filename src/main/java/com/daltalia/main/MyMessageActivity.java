/*
 * Shows the personal message list by placing a MyMessageFragment into main_content_fl. It reports
 * pause and resume to Umeng and calls DialogManager.showReview on every resume. The back key is
 * first offered to a callback set through setCallback, which can consume it.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.daltalia.fragment.mymessage.MyMessageFragment;
import com.daltalia.interfaces.ActivityBackCallback;
import com.daltalia.utils.DialogManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人消息
 */

public class MyMessageActivity extends BaseSameLayoutFragmentActivity {

    /**
     * Read whenever a back key arrives. Null means back goes straight to default handling.
     */
    private volatile ActivityBackCallback callback;

    public void setCallback(ActivityBackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void initData(Bundle savedInstanceState, View... v) {
        MyMessageFragment fragment=new MyMessageFragment();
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

        //弹出评论
        DialogManager.showReview(MyMessageActivity.this,false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回键时，先交给回调处理
            // A callback that returns true stops the event here. False falls through to super.
            if (callback != null && callback.onKeyBackDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
