/*
 * Shows HistoryIncomeFragment in the shared container main_content_fl and reports the screen's
 * pauses and resumes to Umeng analytics.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.profit.HistoryIncomeFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 历史收入
 */
public class HistoryIncomeActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        HistoryIncomeFragment fragment = new HistoryIncomeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, fragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // super.onPause runs before the analytics call, so the activity's own pause work comes
        // first.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
