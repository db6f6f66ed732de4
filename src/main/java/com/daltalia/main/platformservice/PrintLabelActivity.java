package com.daltalia.main.platformservice;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.platformservice.PrintLabelFragment;
import com.daltalia.main.BaseSameLayoutFragmentActivity;
import com.daltalia.main.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 打印标签
 */
public class PrintLabelActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        PrintLabelFragment fragment = new PrintLabelFragment();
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
