/*
 * Hosts BlackListFragment in the shared container main_content_fl and reports pauses and resumes
 * to the Umeng analytics agent.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.setting.BlackListFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 黑名单
 */
public class BlackListActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        BlackListFragment fragment = new BlackListFragment();
        // replace removes any fragment already in the container, so only the new BlackListFragment
        // is shown there.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, fragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause report pairs with the resume report below for session timing.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
