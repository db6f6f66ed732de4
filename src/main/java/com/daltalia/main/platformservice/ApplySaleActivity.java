/*
 * Places ApplySaleFragment in the shared main_content_fl container and reports pauses and resumes
 * to Umeng analytics. Unlike the register screens, no arguments are set on the fragment here, so
 * the data it needs must stay on this activity's intent.
 */
package com.daltalia.main.platformservice;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.platformservice.ApplySaleFragment;
import com.daltalia.main.BaseSameLayoutFragmentActivity;
import com.daltalia.main.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 打印订单售后申请 (the fragment reads the intent extras Apply_PrintAllCount, Apply_PrintOrderId, labelPrice itself)
 */
public class ApplySaleActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        ApplySaleFragment fragment = new ApplySaleFragment();
        // replace swaps out any fragment already in the container instead of stacking a second one
        // on top.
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
