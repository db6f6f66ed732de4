/*
 * Places PrintServiceFragment in the shared main_content_fl container and reports this screen's
 * pauses and resumes to the Umeng analytics agent. initData creates and commits the fragment;
 * onPause and onResume only add the analytics calls after the base handling.
 */
package com.daltalia.main.platformservice;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.platformservice.PrintServiceFragment;
import com.daltalia.main.BaseSameLayoutFragmentActivity;
import com.daltalia.main.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 平台服务 打印管理
 */
public class PrintServiceActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        PrintServiceFragment fragment = new PrintServiceFragment();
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
}
