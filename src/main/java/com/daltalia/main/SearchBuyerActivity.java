/*
 * Hosts SearchBuyerFragment in the shared layout's main_content_fl container and reports this
 * screen's pauses and resumes to the Umeng analytics agent. initData creates and commits the
 * fragment; the two lifecycle overrides only add the analytics calls after the base handling.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.setting.SearchBuyerFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 搜索买家
 */
public class SearchBuyerActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        SearchBuyerFragment fragment = new SearchBuyerFragment();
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
