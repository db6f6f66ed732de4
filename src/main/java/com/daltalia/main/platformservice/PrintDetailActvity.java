/*
 * Shows PrintDetailFragment in the main_content_fl container and reports pauses and resumes to
 * Umeng analytics. No arguments are set on the fragment here, so the order id it needs must remain
 * on this activity's intent for it to read.
 */
package com.daltalia.main.platformservice;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.platformservice.PrintDetailFragment;
import com.daltalia.main.BaseSameLayoutFragmentActivity;
import com.daltalia.main.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 打印订单详情 (the fragment reads the intent extra Print_OrderId itself)
 */
public class PrintDetailActvity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        PrintDetailFragment fragment = new PrintDetailFragment();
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
