/*
 * Hosts PersonalCenterFragment inside the shared fragment layout. The title bar's left button
 * finishes the activity and the right button opens SettingActivity. Each pause and resume is
 * reported to Umeng analytics, and every resume also calls DialogManager.showReview.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.setting.PersonalCenterFragment;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.Tool;
import com.umeng.analytics.MobclickAgent;

public class PersonalCenterActivity extends BaseSameLayoutFragmentActivity {

    PersonalCenterFragment personalCenterFragment;
    /**
     * Nothing in this class sets this to false, so the back button always finishes.
     */
    boolean isFinish = true;

    /**
     * 初始化数据&控件显示数据
     *
     * @param savedInstanceState
     * @param view
     */
    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        personalCenterFragment = new PersonalCenterFragment();
        // The fragment fills the main_content_fl container that the shared base layout provides.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, personalCenterFragment).commit();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.title_left_btn:
                if (isFinish) {
                    finish();
                }
                break;
            // 系统设置
            case R.id.title_right_btn:
                Tool.startOtherActivityToLeftOut(PersonalCenterActivity.this, SettingActivity.class);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟统计
        DialogManager.showReview(this, false);
    }
}
