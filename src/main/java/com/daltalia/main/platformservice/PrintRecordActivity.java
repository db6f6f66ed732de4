/*
 * Shows PrintRecordFragment in the shared main_content_fl container and reports pauses and resumes
 * to the Umeng analytics agent. initData commits the fragment without arguments; the lifecycle
 * overrides call the base class first, then the agent.
 */
package com.daltalia.main.platformservice;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.platformservice.PrintRecordFragment;
import com.daltalia.main.BaseSameLayoutFragmentActivity;
import com.daltalia.main.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 打印记录
 */
public class PrintRecordActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        PrintRecordFragment fragment = new PrintRecordFragment();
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
