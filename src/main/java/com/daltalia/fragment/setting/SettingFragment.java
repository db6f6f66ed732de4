/*
 * Shows the settings screen: rows that open account security, feedback, help and about pages, a
 * version row, and a log-off button. While it builds its views it reads a cached update-check
 * response from shared preferences, and the version row shows either the installed version name or
 * an arrow that offers the update. Each row click disables the other rows and posts this fragment
 * as a delayed task, and run() turns them back on 300 ms later. Log-off confirms in a dialog,
 * posts the logout request, and on success clears the session held in MyApp and returns to
 * MainActivity.
 */
package com.daltalia.fragment.setting;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.HomeActivity;
import com.daltalia.main.MainActivity;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.UpdateVersion;
import com.daltalia.model.UserInfo;
import com.daltalia.myview.SettingLineInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;
import com.daltalia.utils.UserUtils;
import com.daltalia.utils.VersionUpdateUtils;
import com.cynovio.utils.ConfigUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SettingFragment extends BaseTitleFinishFragment implements View.OnClickListener,
        UserUtils.QueryCallback, UserBasicDocumentFragment.SaveEditorCallback {
    private SettingLineInfo line_accountSecurity, line_feedback, line_helpCenter, line_aboutHn;
    private SettingLineInfo rl_versionUpdate;
    private Button btn_logoff;

    private BroadcastReceiver mMyNewsClickReceiver;

    private final String mPageName = "SettingFragment";

    /**
     * Installed version code, taken from Tool when the cached update data is read; compared
     * against newVersion.
     */
    int currentVersion;
    /**
     * Server version taken from the first '#'-separated part of the cached version string, e.g.
     * "12#3.4" gives 12.0.
     */
    double newVersion;
    /**
     * Parts of the cached version string split on '#'; it stays null when no cached update data
     * exists, and toCheckForUpdates then does nothing.
     */
    String[] split;
    /**
     * Update details from the cached response; null means no update dialog can be shown.
     */
    UserInfo info;

    @Override
    public void onStart() {
        super.onStart();
        // Rows are only re-enabled when a logged-in user is held in MyApp; otherwise they keep
        // whatever state they already had.
        if (MyApp.getInstance().userInfo != null) {
            onRestore();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the Umeng page record that onResume started under the same page name, so each visit
        // is counted once.
        MobclickAgent.onPageEnd("SettingFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SettingFragment");
    }

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_layout, null);
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        line_accountSecurity = (SettingLineInfo) findView(R.id.line_accountSecurity);
        line_feedback = (SettingLineInfo) findView(R.id.line_feedback);
        line_helpCenter = (SettingLineInfo) findView(R.id.line_helpCenter);
        line_aboutHn = (SettingLineInfo) findView(R.id.line_aboutHn);
        rl_versionUpdate = (SettingLineInfo) findView(R.id.line_versionUpdate);
        btn_logoff = (Button) findView(R.id.btn_logoff);
        // Starts with the installed version name; the block below may replace it when newer cached
        // data exists.
        rl_versionUpdate.setRightText("v" + Tool.getClientVersionName(activity));
        /**
         * 是否是最新版本
         */
        String updatesNumberStr = Tool.getStringFromSharedPreferences(MyApp.getInstance(), "CheckForUpdatesData", "");
        // With no cached check, nothing is parsed and the version fields keep their defaults, so a
        // click on the version row shows no dialog.
        if (!TextUtils.isEmpty(updatesNumberStr)) {
            Gson gson = new Gson();
            Type type = new TypeToken<BasicAllResponseInfo<UserInfo>>() {
            }.getType();
            BasicAllResponseInfo<UserInfo> responseInfo = gson.fromJson(updatesNumberStr, type);
            info = responseInfo.obj;
            split = MyTextUtils.getStringZero(info.version).split("#");
            // Double.valueOf throws on a non-numeric first part, and this code does not catch
            // that.
            newVersion = Double.valueOf(split[0]);
            currentVersion = Tool.getClientVersionCode(activity);

            // A double is compared with the int version code, e.g. cached "12#3.4" against
            // installed code 11 gives 12.0 > 11, so the text is cleared and the arrow shown.
            if (newVersion > currentVersion) {
                rl_versionUpdate.setRightText("");
                rl_versionUpdate.setRightArrowVisibility(View.VISIBLE);
            } else {
                rl_versionUpdate.setRightText("v" + Tool.getClientVersionName(activity));
                rl_versionUpdate.setRightArrowVisibility(View.INVISIBLE);
            }
        }

        UserUtils userUtils = new UserUtils();
        userUtils.setCallback(this);
        // Profile data is fetched again when either the store info or its owner is missing; only
        // when both exist does the row get the version name again.
        if (MyApp.getInstance().storeInfo == null) {
            UserUtils.getInformation(getActivity());
        } else {
            if (MyApp.getInstance().storeInfo.owner == null) {
                UserUtils.getInformation(getActivity());
            } else {
                rl_versionUpdate.setRightText("v" + Tool.getClientVersionName(activity));
            }
        }
    }

    @Override
    public void initListener(View... view) {
        line_accountSecurity.setOnClickListener(this);
        line_feedback.setOnClickListener(this);
        line_helpCenter.setOnClickListener(this);
        line_aboutHn.setOnClickListener(this);
        rl_versionUpdate.setOnClickListener(this);
        btn_logoff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Disables the other rows at once so a quick second tap cannot open two pages; the
        // postDelayed calls below undo this.
        onFailure();
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.line_accountSecurity:// 账户安全
                AccountSecurityFragment accountSecurityFragment = new AccountSecurityFragment();
                switchContentAndAddToBackStack(accountSecurityFragment);
                // Posting this fragment makes run() call onRestore after 300 ms, once the new page
                // has been pushed onto the back stack.
                handler.postDelayed(this, 300L);
                break;

            case R.id.line_feedback:// 意见反馈
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                switchContentAndAddToBackStack(feedbackFragment);
                handler.postDelayed(this, 300L);
                break;

            case R.id.line_helpCenter:// 帮助中心
                HelpCenterFragment helpCenterFragment = new HelpCenterFragment();
                switchContentAndAddToBackStack(helpCenterFragment);
                handler.postDelayed(this, 300L);
                break;

            case R.id.line_aboutHn:// 关于
                AboutFragment aboutFragment = new AboutFragment();
                switchContentAndAddToBackStack(aboutFragment);
                handler.postDelayed(this, 300L);
                break;

            case R.id.line_versionUpdate:// 版本更新
                toCheckForUpdates();
                handler.postDelayed(this, 300L);
                break;

            case R.id.btn_logoff:// 退出登录
                // logOff runs only when the user confirms; the cancel button has no listener, so
                // it just closes the dialog.
                Tool.alertDialogShowAndListener(activity, "温馨提示", "请确认退出登录?", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logOff();
                            }
                        },
                        "取消", null);
                // Re-enables the rows even while the dialog is still open, because onRestore does
                // not wait for the user's answer.
                handler.postDelayed(this, 300L);
                break;
        }
    }

    @Override
    public void run() {
        super.run();
        onRestore();
    }

    /**
     * The log-off button is blocked by removing its listener, not by setEnabled; the version row
     * is left untouched.
     */
    public void onFailure() {
        line_accountSecurity.setEnabled(false);
        line_feedback.setEnabled(false);
        line_helpCenter.setEnabled(false);
        line_aboutHn.setEnabled(false);
        btn_logoff.setOnClickListener(null);
    }

    /**
     * Mirrors onFailure exactly, giving the log-off button this fragment as its click listener
     * again.
     */
    public void onRestore() {
        line_accountSecurity.setEnabled(true);
        line_feedback.setEnabled(true);
        line_helpCenter.setEnabled(true);
        line_aboutHn.setEnabled(true);
        btn_logoff.setOnClickListener(this);
    }

    /*
     * 退出登录
     */
    private void logOff() {
        showLoadingDialog();
        AjaxParams params = new AjaxParams();
        FinalHttp fh = new FinalHttp();
        // Sends the stored session token as a Bearer header; MyApp's token must be set before this
        // runs.
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
        fh.post("https://api.example/user/logout.do", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (isAdded()) {
                    showMessage(getString(R.string.request_failure));
                }
                dismissMyDialog();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<BasicAllResponseInfo<String>>() {
                    }.getType();
                    BasicAllResponseInfo<String> responseInfo = gson.fromJson(t.toString(), type);
                    if (responseInfo.success) {
                        Intent loginIntent = new Intent(activity, MainActivity.class);
                        // MainActivity receives this flag together with the login intent, and the
                        // host activity is finished a few lines below.
                        loginIntent.putExtra("isFinishOtherActivity", true);
                        activity.startActivity(loginIntent);
                        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right);
                        // Session state is cleared only after the login screen has been started,
                        // and auto-login is turned off so the next launch does not sign in again.
                        HomeActivity.isRuning = false;
                        MyApp.getInstance().storeInfo = null;
                        MyApp.getInstance().userInfo = null;
                        MyApp.getInstance().quotaInfo = null;
                        MyApp.getInstance().token = null;
                        ConfigUtils.putBoolean(activity, "isAutoLogin", false);
                        // Stops JPush pushes for this device once the user is logged out.
                        JPushInterface.stopPush(getActivity());
                        getActivity().finish();
                    } else {
                        AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                    }
                    // The server message is shown for both success and failure, after the
                    // navigation or the error-code handling.
                    showMessage(responseInfo.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        showMessage(getString(R.string.request_failure));
                    }
                } finally {
                    // Runs on every path, including a parse failure, so the loading dialog never
                    // stays open.
                    dismissMyDialog();
                }
            }

        });
    }

    @Override
    public void onSuccessCallback() {
    }

    @Override
    public void onEditorCallback() {
    }

    /**
     * Builds an update description from the values cached in loadData and shows the update dialog
     * only when the server version is newer than the installed one.
     */
    public void toCheckForUpdates() {
        if (info != null) {
            if (split != null) {
                if (newVersion > currentVersion) {
                    UpdateVersion updateVersion = new UpdateVersion();
                    updateVersion.updateUrl = info.updateUrl;
                    updateVersion.version = info.version;
                    updateVersion.forceUpdate = info.forceUpdate;
                    updateVersion.upgradeInfo = info.upgradeInfo;
                    // A version string with a second '#' part supplies the version ID, e.g.
                    // "12#3.4" gives "3.4"; any other shape uses the fixed default.
                    if (split.length == 2) {
                        updateVersion.versionID = split[1];
                    } else {
                        updateVersion.versionID = "3.3";
                    }
                    VersionUpdateUtils updateUtils = new VersionUpdateUtils();
                    updateUtils.showCheckUpdateDialog(updateVersion, activity);
                }
            }
        }
    }

}
