/*
 * Hosts the login screen. initView inflates main_layout with the status bar tinted, and initData
 * requests READ_PHONE_STATE and places a UserLogin fragment into main_content_fl. When the
 * starting intent carries isFinishOtherActivity set to true, as the log-off path of
 * LoadRN_Show_Activity does, the other activities held by ActivityCollector are closed 300 ms
 * later. The back key finishes all collected activities and ends the process. actionStart is the
 * static entry that copies a map into intent extras before starting this screen.
 */
package com.daltalia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import com.daltalia.fragment.user.UserLogin;
import com.daltalia.interfaces.ActivityBackCallback;
import com.daltalia.utils.UiUtils;
import com.cynovio.base.ActivityCollector;
import com.cynovio.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Map;

public class MainActivity extends BaseFragmentActivity {

    private ActivityBackCallback callback;
    private static final int MY_PERMISSION_REQUEST_CODE = 123;//权限请求码
    // 4.检查权限和请求权限
    public void checkPermissionAndRequest() {
        //6.0以上去判断是否允许后开启，否则需要app调取开启
        boolean isAllGranted = checkPermissionAllGranted(
                new String[]{
                        // 在下面列出所有的权限，具体内容为危险的权限
                        android.Manifest.permission.READ_PHONE_STATE
                }
        );
        // Only READ_PHONE_STATE is requested here, under code 123.
        if (!isAllGranted) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            android.Manifest.permission.READ_PHONE_STATE
                    },
                    MY_PERMISSION_REQUEST_CODE
            );
        }
    }

    /**
     * 5.检查是否全部授权了
     *
     * @param permissions 权限
     * @return true：全部允许，false：否则
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Same rule as in LoadRN_Show_Activity: the first denial returns false, and an empty array
        // returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
        }
    }

    private UserLogin userLogin;

    @Override
    public View initView(Bundle savedInstanceState) {
        //修改6.0以上状态栏颜色
        UiUtils.setWindowStatusBarColor(this,R.color.title_bg);
        View view = View.inflate(this, R.layout.main_layout, null);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState, View... v) {
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        checkPermissionAndRequest();
        userLogin = new UserLogin();
        // replace rather than add, so a recreated activity ends up with a single UserLogin in
        // main_content_fl.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, userLogin).commit();

        boolean isFinishOtherActivity = getIntent().getBooleanExtra("isFinishOtherActivity", false);
        if (isFinishOtherActivity) {
            // After 300 ms the handler passes TAG and this activity to
            // ActivityCollector.exitOtherActivity. Any exception it throws is only printed.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        //结束掉其他所有的页面
                        ActivityCollector.exitOtherActivity(TAG, MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        }
    }

    /**
     * 跳转至MainActivity
     *
     * @param context
     */
    public static void actionStart(Context context, Map<String, ?> datas) {
        Intent intent = new Intent(context, MainActivity.class);
        if (datas != null) {
            // A null map starts the screen with no extras.
            for (Map.Entry<String, ?> entry : datas.entrySet()) {
                Object value = entry.getValue();
                // Values that are neither Serializable nor Parcelable, null included, are dropped.
                // A value that is both goes in as Serializable, because that check comes first.
                if (value instanceof Serializable) {
                    intent.putExtra(entry.getKey(), (Serializable) value);
                } else if (value instanceof Parcelable) {
                    intent.putExtra(entry.getKey(), (Parcelable) value);
                }
            }
        }
        // context must be an Activity, because it is cast for the slide transition. Any other
        // Context throws ClassCastException after the activity has already been started.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes every collected activity while ignoring failures, then System.exit(0) ends
        // the process at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回键时，退出应用
            try {
                ActivityCollector.finishAllActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setCallback(ActivityBackCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics is told about pause and resume, each after super.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
