/*
 * Places SurePrintFragment in the shared main_content_fl container and reports pauses and resumes
 * to the Umeng analytics agent. No arguments are set on the fragment here, so the label list must
 * remain on this activity's intent.
 */
package com.daltalia.main.platformservice;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.platformservice.SurePrintFragment;
import com.daltalia.main.BaseSameLayoutFragmentActivity;
import com.daltalia.main.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 确认打印 (the fragment reads the intent's PRINT_LABLE list itself)
 */
public class SurePrintActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        SurePrintFragment fragment = new SurePrintFragment();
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
