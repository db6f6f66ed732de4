/*
 * Shows UserPerfectInfo in main_content_fl and passes all the intent extras on as the fragment's
 * arguments. Pauses and resumes are reported to Umeng analytics.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.user.UserPerfectInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 完善资料 (extra key_entity: PerfectInfo to show, handed on as the fragment's arguments)
 */
public class CompleteDataActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        UserPerfectInfo fragment = new UserPerfectInfo();
        // getExtras returns null when the intent carries no extras, and the fragment then has no
        // arguments.
        fragment.setArguments(getIntent().getExtras());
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
