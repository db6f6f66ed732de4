/*
 * Shows SalesSumFragment in main_content_fl of the shared layout and reports each pause and resume
 * to Umeng analytics, as the other single-fragment screens do.
 */
package com.daltalia.main.SalesSum;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.orderform.SalesSumFragment;
import com.daltalia.main.BaseSameLayoutFragmentActivity;
import com.daltalia.main.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 销售汇总
 */
public class SalesSumActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        SalesSumFragment fragment = new SalesSumFragment();
        // replace leaves only this fragment in the container, even if another one was there
        // before.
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
