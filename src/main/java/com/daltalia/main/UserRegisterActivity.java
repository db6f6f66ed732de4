/*
 * Opens the register fragment in the shared main_content_fl container and reports pauses and
 * resumes to Umeng analytics. The launching intent's extras are passed on unchanged as the
 * fragment's arguments, so whatever the caller put in the intent reaches the fragment.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.user.UserRegister;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册 (extras phone/password handed on as the fragment's arguments)
 */
public class UserRegisterActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        UserRegister fragment = new UserRegister();
        // getExtras returns null when the intent carries no extras, and the fragment then gets
        // null arguments.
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
