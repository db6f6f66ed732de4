/*
 * Main screen that places a HomeFragment in its content container and marks the static isRuning
 * flag once set up. Back presses go through a press-twice-to-quit check that ends the whole
 * process. Pause and resume are also forwarded to JPush and Umeng analytics.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.daltalia.fragment.home.HomeFragment;
import com.daltalia.receiver.MyJPushReceiver;
import com.daltalia.utils.UiUtils;
import com.cynovio.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面Activity
 */

public class HomeActivity extends BaseFragmentActivity {

    /**
     * Starts at 0, so the first back press always sees more than 2000 ms elapsed and shows the
     * warning.
     */
    private long exitTime = 0;
    public static boolean isRuning = false;

    /**
     * 返回一个可以添加到视图容器中显示的View,如xml布局文件等
     *
     * @param savedInstanceState
     * @return
     */
    @Override
    public View initView(Bundle savedInstanceState) {
        UiUtils.setWindowStatusBarColor(this, R.color.title_bg);
        return View.inflate(this, R.layout.main_layout, null);
    }

    /**
     * @param view 是initView方法返回的View
     */
    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        isRuning = true;
        // replace leaves only this fragment in main_content_fl, whatever the container held
        // before.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, new HomeFragment()).commit();
    }

    //重写onKeyDown方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // Back goes to exit() and never reaches super.onKeyDown, so the default back handling is
        // not run here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            b = false;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * 退出
     */
    public void exit() {
        // For example, a press at 10 000 ms shows the toast and stores that time. A second press
        // at 11 500 ms is 1500 ms later, so the app quits. A press at 13 000 ms would instead warn
        // again and restart the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // The push receiver is cleaned up first, because System.exit ends the process without
            // the usual Activity teardown.
            MyJPushReceiver.onDestroy();
            System.exit(0);
        }
    }

    //极光推送
    @Override
    protected void onPause() {
        JPushInterface.onPause(getApplicationContext());
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(getApplicationContext());
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
