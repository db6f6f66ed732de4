/*
 * Shows SettingFragment inside the main_content_fl container of the shared layout and tells the
 * Umeng analytics agent when the screen pauses and resumes. initData builds and commits the
 * fragment; onPause and onResume call the base class first, then the agent.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.setting.SettingFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置
 */
public class SettingActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        SettingFragment fragment = new SettingFragment();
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
