/*
 * Lets a signed-in user change their password, with a title-bar link to the reset-password flow.
 * The save button runs local checks in a fixed order: new length, old equal to new, empty old
 * field, old against the password stored in ConfigUtils, then the confirmation match. Only when
 * every check passes does it post the hashed old and new passwords with the session token. A
 * successful reply swaps the input panel for a success panel and shows a dialog about returning to
 * login, and the go-to-login button opens MainActivity.
 */
package com.daltalia.fragment.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.combination.TitleView;
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.fragment.user.UserResetPassword;
import com.daltalia.main.MainActivity;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.cynovio.encryption.MD5;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UpdatePwdFragment extends BaseTitleFragment implements View.OnClickListener {
    private EditText et_oldPwd, et_newPwd, et_surePwd;
    private Button btn_save, btn_gotoLogin;
    private LinearLayout line_inputContent, line_successContent;
    private TextView passwd_not_fit;

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        titleView = (TitleView) findView(R.id.titleView);
        // The back listener is attached only when the layout contains a title view, but loadData
        // uses titleView without that check.
        if (titleView != null) {
            titleView.setBackListenerByAuto(activity);
        }
        // Views are looked up here, right after the title view is found, so initListener can
        // attach listeners to them.
        loadData(savedInstanceState, view);
    }

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_pwd_layout, null);
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        titleView.setTitleText(getString(R.string.setting_update_pwd));
        titleView.setRightText(getString(R.string.setting_forget_pwd));
        titleView.setRightTextColor(Color.WHITE);
        // initListener sets this same listener again; setting it twice leaves one handler in
        // place.
        titleView.setRightButtonListener(this);
        line_inputContent = (LinearLayout) findView(R.id.line_inputContent);
        line_successContent = (LinearLayout) findView(R.id.line_successContent);
        et_oldPwd = (EditText) findView(R.id.et_oldPwd);
        et_newPwd = (EditText) findView(R.id.et_newPwd);
        et_surePwd = (EditText) findView(R.id.et_surePwd);
        btn_save = (Button) findView(R.id.btn_save);
        btn_gotoLogin = (Button) findView(R.id.btn_gotoLogin);
        passwd_not_fit = (TextView) findView(R.id.passwd_not_fit);
    }

    @Override
    public void initListener(View... view) {
        titleView.setRightButtonListener(this);
        btn_save.setOnClickListener(this);
        btn_gotoLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                forgetPassword();
                break;

            case R.id.btn_save:
                String oldPwd = et_oldPwd.getText().toString().trim();
                // The password saved in ConfigUtils at login is the reference for the "old
                // password" check, and it defaults to "" when none was saved.
                String saveOldPwd = ConfigUtils.getString(activity, "password", "");
                String newPwd = et_newPwd.getText().toString().trim();
                String surePwd = et_surePwd.getText().toString().trim();
                // Length is checked before anything else, so an empty new password gets the "at
                // least 6" message and not the empty-field tip.
                if (newPwd.length() < 6) {
                    ToastUtil.shortToast(activity, "新密码不能少于6位数");
                } else {
                    // An empty old field with a new value of 6 or more characters never matches
                    // here, so it reaches the empty-old check next.
                    if (oldPwd.equals(newPwd)) {
                        ToastUtil.shortToast(activity, "新密码不能和原密码一致");
                    } else {
                        if (TextUtils.isEmpty(oldPwd)) {
                            passwd_not_fit.setVisibility(View.INVISIBLE);
                            if (isAdded()) {
                                showMessage(getString(R.string.updatepwd_old_pwd_tip));
                            }
                        } else {
                            // The typed old value must equal the stored one, e.g. typed "abc123"
                            // with stored "abc123" passes, while "abc124" shows the old-password
                            // error inline.
                            if (oldPwd.equals(saveOldPwd)) {
                                if (TextUtils.isEmpty(newPwd)) {
                                    passwd_not_fit.setVisibility(View.INVISIBLE);
                                    if (isAdded()) {
                                        showMessage(getString(R.string.updatepwd_new_pwd_tip));
                                    }
                                } else {
                                    if (TextUtils.isEmpty(surePwd)) {
                                        passwd_not_fit.setVisibility(View.INVISIBLE);
                                        if (isAdded()) {
                                            showMessage(getString(R.string.updatepwd_sure_pwd_tip));
                                        }
                                    } else {
                                        // For example new "abc1234" and confirmation "abc1234"
                                        // match and hide the inline hint, while "abc1235" shows
                                        // the mismatch text instead.
                                        if (newPwd.equals(surePwd)) {
                                            passwd_not_fit.setVisibility(View.INVISIBLE);
                                            // Passes the stored old password; it equals the typed
                                            // one at this point because of the check above.
                                            updatePwd(saveOldPwd, newPwd);
                                        } else {
                                            passwd_not_fit.setVisibility(View.VISIBLE);
                                            passwd_not_fit.setText(getString(R.string.updatepwd_pwd_agree));
                                        }
                                    }
                                }
                            } else {
                                passwd_not_fit.setVisibility(View.VISIBLE);
                                passwd_not_fit.setText(getString(R.string.updatepwd_old_pwd_error));
                            }
                        }
                    }
                }
                break;

            case R.id.btn_gotoLogin:
                Intent loginIntent = new Intent(activity, MainActivity.class);
                // MainActivity gets the same flag that log-off sends; this fragment does not
                // finish its own activity here.
                loginIntent.putExtra("isFinishOtherActivity", true);
                activity.startActivity(loginIntent);
                break;
        }
    }

    private void forgetPassword() {
        UserResetPassword resetPassword = new UserResetPassword();
        UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
        // Without cached store info there is no account phone, so the reset page is not opened and
        // a toast asks the user to retry.
        if (storeInfo == null) {
            ToastUtil.shortToast(activity, "获取数据失败，请稍后再试");
        } else {
            String phone = storeInfo.username;
            Bundle bundle = null;
            // The phone comes from the store username; when it is empty the reset fragment opens
            // with no arguments at all.
            if (!TextUtils.isEmpty(phone)) {
                bundle = new Bundle();
                bundle.putString("phone", phone);
                bundle.putBoolean("isNeedJumpToNewPage", true);
            }
            if (bundle != null) {
                resetPassword.setArguments(bundle);
            }
            switchContentAndAddToBackStack(resetPassword);
        }
    }

    public void updatePwd(String oldPwd, String newPwd) {
        showLoadingDialog();
        AjaxParams params = new AjaxParams();
        // Old and new passwords go through the same MD5 helper with the same argument, so both are
        // transformed the same way before they are posted.
        params.put("oldPassword", MD5.get32Md5WithContentAndFrequency(oldPwd, 30));
        params.put("password", MD5.get32Md5WithContentAndFrequency(newPwd, 30));
        FinalHttp fh = new FinalHttp();
        // MyApp's token must be non-null; it is trimmed and sent as a Bearer header.
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
        fh.post("https://api.example/user/modifyPwd.do", params, new AjaxCallBack<Object>() {
            @SuppressWarnings("deprecation")
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (isAdded()) {
                    showMessage(getString(R.string.request_failure));
                }
                dismissMyDialog();
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<BasicAllResponseInfo<String>>() {
                    }.getType();
                    BasicAllResponseInfo<String> responseInfo = gson.fromJson(t.toString(), type);
                    if (responseInfo.success) {
                        line_inputContent.setVisibility(View.GONE);
                        line_successContent.setVisibility(View.VISIBLE);
                        // The input fields are hidden before the dialog shows, so the success
                        // panel is what stays on screen behind it.
                        DialogManager.changePassword(getActivity(), "修改密码成功，自动为你跳转到登录界面");
                    } else {
                        // Error codes go to the shared handler first, and then the server message
                        // is shown.
                        AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                        showMessage(responseInfo.msg);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is only logged, and the user sees no message
                    // for it.
                    e.printStackTrace();
                } finally {
                    // Runs after success, failure or an exception, so the loading dialog opened in
                    // updatePwd is always closed.
                    dismissMyDialog();
                }
            }
        });
    }
}
