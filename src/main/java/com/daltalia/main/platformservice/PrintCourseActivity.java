/*
 * Puts PrintCourseFragment into the shared main_content_fl container and reports pauses and
 * resumes to the Umeng analytics agent. initData commits the fragment without arguments; onPause
 * and onResume only add the analytics calls after the base class.
 */
package com.daltalia.main.platformservice;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.platformservice.PrintCourseFragment;
import com.daltalia.main.BaseSameLayoutFragmentActivity;
import com.daltalia.main.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 打印教程
 */
public class PrintCourseActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        PrintCourseFragment fragment = new PrintCourseFragment();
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
