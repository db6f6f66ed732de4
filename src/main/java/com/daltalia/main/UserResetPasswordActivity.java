/*
 * Opens the reset-password fragment in main_content_fl and reports pauses and resumes to Umeng
 * analytics. The intent's extras become the fragment's arguments as they are, so the fragment sees
 * exactly what the caller sent.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.user.UserResetPassword;
import com.umeng.analytics.MobclickAgent;

/**
 * 忘记密码 (extras phone, isNeedJumpToNewPage handed on as the fragment's arguments)
 */
public class UserResetPasswordActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        UserResetPassword fragment = new UserResetPassword();
        // With no extras on the intent, the fragment's arguments are null.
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
