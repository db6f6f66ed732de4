/*
 * Hosts PrintLabelFragment in main_content_fl, reports pauses and resumes to Umeng analytics, and
 * forwards every key press to the fragment. The fragment is kept in a field for that forwarding,
 * so initData must run before any key arrives.
 */
package com.daltalia.main.platformservice;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.daltalia.fragment.platformservice.PrintLabelFragment;
import com.daltalia.main.BaseSameLayoutFragmentActivity;
import com.daltalia.main.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 打印标签
 */
public class PrintLabelActivity extends BaseSameLayoutFragmentActivity {

    private PrintLabelFragment fragment;

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        fragment = new PrintLabelFragment();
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
        fragment.onKeyDown(keyCode, event);// 按下返回键时，先交给标签列表保存
        // The fragment's reply is ignored; the base key handling runs afterwards for every key.
        return super.onKeyDown(keyCode, event);
    }
}
