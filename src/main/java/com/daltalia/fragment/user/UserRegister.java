/*
 * Registration screen: it collects a phone number, a verification code, a password typed twice and
 * an agreement tick, then registers the user with a server. onClick routes every tap. Both code
 * buttons replace the single shared Timer and hand it, the views and the fragment's handler to
 * UserUtils.getVerify. handleMessage reacts to codes posted to that handler, and codes 1 and 6
 * share the maxTime countdown. register validates the input and calls requestReigster, which
 * stores the returned user in MyApp and posts code 5 or 4; code 5 saves the login and opens
 * CompleteDataActivity.
 */
package com.daltalia.fragment.user;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.MyBaseFragment;
import com.daltalia.interfaces.LoginCallback;
import com.daltalia.main.CompleteDataActivity;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.UserInfo;
import com.daltalia.model.UserModel;
import com.daltalia.myview.ClearEditText;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.Tool;
import com.daltalia.utils.UserUtils;
import com.cynovio.encryption.MD5;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.DevicesUtils;
import com.cynovio.utils.HttpUtils;
import com.cynovio.utils.LogUtil;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.Timer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 注册
 */
public class UserRegister extends MyBaseFragment implements View.OnClickListener, LoginCallback {
    /**
     * sendVerifyTv shows the SMS countdown text, and user_register_sound_verify shows the
     * voice-call countdown text.
     */
    private TextView sendVerifyTv, registerTv, user_register_sound_verify;
    private ClearEditText phoneEt;
    private EditText verifyEt, passwdEt, mAgainpasswdEt;
    private UserModel userModel;
    /**
     * Only one Timer is held for both kinds of code; it is replaced on each request and cancelled
     * when a countdown ends, on code 2 and in onDestroy.
     */
    private Timer timer;
    /**
     * Codes 1 and 6 both decrement this counter, and it is reset to 60 whenever a countdown ends
     * or code 2 arrives. For example, the first code-1 message makes it 59 and shows "59秒后重发"; the
     * sixtieth brings it to 0 and restores the button.
     */
    private byte maxTime = 60;
    private ImageButton mRegisterPswBtn, mAgainRegisterPswBtn;
    private TextView tv_userAgreement;// 用户协议
    private ImageView img_isAgreement;
    /**
     * Starts false, so the user must tap the checkbox image before the register tap calls
     * register().
     */
    private boolean isAgreement = false;
    /**
     * Each password field keeps its own show/hide flag, so the two fields toggle independently.
     */
    private boolean isVisible = false;
    private boolean isAgainVisible = false;

    @Override
    public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
        // With a null parent, the root layout's own layout parameters are not applied when
        // inflating.
        View v = inflater.inflate(R.layout.user_register_layout, null);
        return v;
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        // Every view field is bound here, so initListener, which sets listeners on these fields,
        // relies on initData having run first.
        phoneEt = (ClearEditText) findView(R.id.user_register_user_phone_et);
        verifyEt = (EditText) findView(R.id.user_register_user_verify_et);
        passwdEt = (EditText) findView(R.id.user_register_user_passwd_et);
        mAgainpasswdEt = (EditText) findView(R.id.user_register_user_passwd_et_again);
        mAgainRegisterPswBtn = (ImageButton) findView(R.id.user_register_psw_visibility_btn_again);
        sendVerifyTv = (TextView) findView(R.id.user_register_verify_tv);
        registerTv = (TextView) findView(R.id.user_register_register_tv);
        img_isAgreement = (ImageView) findView(R.id.img_isAgreement);
        tv_userAgreement = (TextView) findView(R.id.tv_userAgreement);
        mRegisterPswBtn = (ImageButton) findView(R.id.user_register_psw_visibility_btn);
        user_register_sound_verify = (TextView) findView(R.id.user_register_sound_verify);
        // The voice-code link is visible from the start, and its HTML bold tag renders through
        // Html.fromHtml.
        user_register_sound_verify.setVisibility(View.VISIBLE);
        user_register_sound_verify.setText(Html.fromHtml("短信接收不到？点击获取  <strong>语音验证码</strong>"));
        userModel = new UserModel();
        // MyApp's data is cleared on entering this screen, before requestReigster stores a new
        // userInfo and token.
        MyApp.getInstance().clearData();
    }

    @Override
    public void initListener(View... view) {
        findView(R.id.user_register_skip_login_tv).setOnClickListener(this);
        sendVerifyTv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        img_isAgreement.setOnClickListener(this);
        tv_userAgreement.setOnClickListener(this);
        user_register_sound_verify.setOnClickListener(this);
        mRegisterPswBtn.setOnClickListener(this);
        mAgainRegisterPswBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_register_verify_tv:// 获取验证码
                // The previous Timer is stopped before a new one is handed over, so an older
                // countdown no longer runs alongside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // This call differs from the voice-code call only in its last argument, "1" here
                // and "2" there.
                UserUtils.getVerify(activity, phoneEt, sendVerifyTv, user_register_sound_verify, handler, timer, "1", "1");
                break;
            case R.id.user_register_sound_verify:// 获取语音验证码
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                UserUtils.getVerify(activity, phoneEt, sendVerifyTv, user_register_sound_verify, handler, timer,
                        "1", "2");
                break;
            case R.id.user_register_psw_visibility_btn://查看密码按钮
                // The flag flips first, so the first tap passes true and shows the plain text.
                isVisible = !isVisible;
                passwordOrVisibility(mRegisterPswBtn, passwdEt, isVisible);
                break;
            case R.id.user_register_psw_visibility_btn_again://查看密码按钮
                isAgainVisible = !isAgainVisible;
                passwordOrVisibility(mAgainRegisterPswBtn, mAgainpasswdEt, isAgainVisible);
                break;
            case R.id.user_register_register_tv:// 注册
                // The agreement is checked before any input validation or network check takes
                // place.
                if (!isAgreement) {
                    showMessage("请先同意《示例商城用户协议》");
                } else {
                    register();
                }
                break;
            case R.id.img_isAgreement:
                isAgreement = !isAgreement;
                if (isAgreement) {
                    img_isAgreement.setImageResource(R.drawable.login_choice_on);
                } else {
                    img_isAgreement.setImageResource(R.drawable.login_choice);
                }
                break;
            case R.id.tv_userAgreement:
                // The agreement screen is added to the back stack, so pressing back returns to
                // this fragment.
                switchContentAndAddToBackStack(new UserAgreementFragment(), R.id.main_content_fl);
                break;
            case R.id.user_register_skip_login_tv:
                skipLogin();
                break;
        }
    }

    /**
     * The parameters shadow the fields of the same names, which lets one method serve both
     * password fields. setSelected lets the button's drawable reflect the visible state.
     */
    private void passwordOrVisibility(ImageButton mRegisterPswBtn, EditText passwdEt, boolean isVisible) {
        mRegisterPswBtn.setSelected(isVisible);
        if (isVisible) {
            passwdEt.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            passwdEt.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        // Swapping the transformation method moves the cursor, so the selection is set back to the
        // end of the text. For a 6-character password, the cursor lands at index 6.
        CharSequence pswText = passwdEt.getText();
        if (pswText instanceof Spannable) {
            Spannable spanText = (Spannable) pswText;
            Selection.setSelection(spanText, pswText.length());
        }
    }

    private void skipLogin() {
        // Finishes the host activity without registering.
        getActivity().finish();
    }

    /**
     * The activity is finished after the new one starts, so pressing back does not return to
     * registration.
     */
    private void skipPerfectInfo(FragmentActivity activity) {
        Tool.startOtherActivityToLeftOut(activity, CompleteDataActivity.class);
        activity.finish();
    }


    @Override
    public boolean handleMessage(Message msg) {
        // requestReigster posts 0 for network or parse failure, 4 for server rejection or an empty
        // reply, and 5 for success.
        switch (msg.what) {
            case 0:
                LogUtil.e(msg.obj);
                ToastUtil.shortToast(activity, getString(R.string.network_error));
                break;

            case 1:
                // Pre-decrement: the counter is reduced before it is compared, so 60 ticks take it
                // from 60 to 0.
                if (--maxTime > 0) {
                    sendVerifyTv.setText(maxTime + "秒后重发");
                } else {
                    if (timer != null) {
                        timer.cancel();
                    }
                    // When the count ends, both code buttons are enabled again and the SMS label
                    // is restored.
                    user_register_sound_verify.setVisibility(View.VISIBLE);
                    user_register_sound_verify.setEnabled(true);
                    sendVerifyTv.setEnabled(true);
                    sendVerifyTv.setText("获取验证码");
                    maxTime = 60;
                }
                break;

            case 2:
                System.out.println("msg====" + msg.obj);
                LogUtil.e(msg.obj);
                // Case 2 cancels any running countdown immediately and restores both buttons,
                // showing msg.obj only when it is present.
                if (msg.obj != null)
                    ToastUtil.shortToast(activity, msg.obj + "");
                if (timer != null) {
                    timer.cancel();
                }
                sendVerifyTv.setEnabled(true);
                sendVerifyTv.setText("获取验证码");
                user_register_sound_verify.setEnabled(true);
                user_register_sound_verify.setText("短信接收不到？点击获取  语音验证码");
                maxTime = 60;
                break;

            case 3:
                LogUtil.e(msg.obj);
                ToastUtil.shortToast(activity, msg.obj + "");
                break;

            case 4:
                LogUtil.e(msg.obj);
                // A null obj falls back to the network error text.
                ToastUtil.shortToast(activity, msg.obj != null ? msg.obj + "" : getString(R.string.network_error));
                break;

            case 5:
                LogUtil.e(msg.obj);
                ToastUtil.shortToast(activity, msg.obj + "");
                // userModel.username and pwd were set by register() before the request, so the
                // saved values are the trimmed input and the unhashed password.
                ConfigUtils.putString(activity, "phone", userModel.username);
                ConfigUtils.putString(activity, "password", userModel.pwd);
                this.skipPerfectInfo(getActivity());
                break;

            case 6://获取语音验证码计时Handler
                // The voice countdown uses the same maxTime counter as the SMS countdown, showing
                // the remaining seconds in bold.
                if (--maxTime > 0) {
                    user_register_sound_verify.setText(Html
                            .fromHtml("验证码将通过电话告知，请注意接听 <strong>" + maxTime + "S</strong>"));
                } else {
                    if (timer != null) {
                        timer.cancel();
                    }
                    user_register_sound_verify.setEnabled(true);
                    sendVerifyTv.setEnabled(true);
                    user_register_sound_verify
                            .setText(Html.fromHtml("短信接收不到？点击获取  <strong>语音验证码</strong>"));
                    maxTime = 60;
                }
                break;
        }
        // Always returns false, whatever the code.
        return false;
    }

    /**
     * These login callbacks are left empty; registration results reach handleMessage instead.
     */
    @Override
    public void onLoginSuccess(String userState) {

    }

    @Override
    public void onLoginFail(boolean isNetWorkError) {

    }

    @Override
    public void onDestroy() {
        // The Timer is cancelled when the fragment is destroyed, so it stops running after the
        // views are gone.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
/* ********************************************以上用来获取验证码和处理注册之后的Handler返回******************************************** */

    private void register() {
        // 判断网络
        if (!HttpUtils.isNetworkConnected(activity, getString(R.string.network_error))) {
            // When there is no network connection, the method returns before reading any input.
            return;
        }
        // The checks run in order and stop at the first failure with a toast: phone, then code,
        // then password, then the repeated password.
        userModel.username = phoneEt.getText().toString().trim();
        // 判断手机号是否为空
        if (TextUtils.isEmpty(userModel.username)) {
            ToastUtil.shortToast(activity, getString(R.string.phone_empty));
            return;
        }
        // 判断手机号是否合法
        if (userModel.username.length() != 11) {
            ToastUtil.shortToast(activity, getString(R.string.phone_error));
            return;
        }

        userModel.valicode = verifyEt.getText().toString().trim();
        // 判断验证码是否为空
        if (TextUtils.isEmpty(userModel.valicode)) {
            ToastUtil.shortToast(activity, getString(R.string.valicode_empty));
            return;
        }
        // 判断验证码是否合法
        if (userModel.valicode.length() != 6) {
            ToastUtil.shortToast(activity, getString(R.string.valicode_error));
            return;
        }

        userModel.pwd = passwdEt.getText().toString().trim();
        String againpsw = mAgainpasswdEt.getText().toString().trim();
        // 判断密码是否为空
        if (TextUtils.isEmpty(userModel.pwd)) {
            ToastUtil.shortToast(activity, getString(R.string.passwd_empty));
            return;
        }
        // 判断密码是否合法
        if (userModel.pwd.length() < 6) {
            ToastUtil.shortToast(activity, getString(R.string.passwd_error));
            return;
        }
        if (TextUtils.isEmpty(againpsw)) {
            ToastUtil.shortToast(activity, "请再次输入密码");
            return;
        }
        // Both entries are trimmed before they are compared, so differences only in outer spaces
        // still match.
        if (!userModel.pwd.equals(againpsw)) {
            ToastUtil.shortToast(activity, "两次输入密码不一致，请重新输入");
            return;
        }
        // The IMEI is stored in macaddr and sent as deviceNumber.
        userModel.macaddr = DevicesUtils.getIMEI(activity);
        requestReigster();//发送注册请求
    }

    private void requestReigster() {
        // The buffer dialog is dismissed on each exit path of both callbacks.
        final Dialog dialog = DialogManager.getBufferDialog(activity, getString(R.string.being_register));
        dialog.show();
        AjaxParams params = new AjaxParams();
        params.put("username", userModel.username.trim());
        params.put("validateCode", userModel.valicode.trim());
        // The password is sent only as the output of the MD5 helper with the arguments pwd and 30,
        // never as plain text.
        params.put("password", MD5.get32Md5WithContentAndFrequency(userModel.pwd, 30));
        params.put("deviceNumber", userModel.macaddr.trim());
        params.put("deviceType", ("" + 0 + "").trim());
        String urlStr = "https://api.example/user/add.do";
        FinalHttp fh = new FinalHttp();//注意：请使用net.tsz.afinal包下的FinalHttp
        // The afinal callbacks handle the reply: onFailure posts code 0, and onSuccess parses the
        // body.
        fh.post(urlStr, params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                DialogManager.dismissDialog(dialog);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The body is parsed twice, once by Gson to fill the user info and once by
                // JSONObject to read success and msg.
                Gson gson = new Gson();
                Type type = new TypeToken<BasicAllResponseInfo<UserInfo>>() {
                }.getType();
                BasicAllResponseInfo<UserInfo> userList;
                try {
                    // If Gson fails to parse, the method posts code 0 and returns, so the
                    // JSONObject step never runs.
                    userList = gson.fromJson(t.toString(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogManager.dismissDialog(dialog);
                    handler.sendEmptyMessage(0);
                    return;
                }
                // MyApp is updated only when the Gson result reports success. A null obj is
                // replaced by a new UserInfo holding the typed phone, and an empty username is
                // filled from the phone field; for example, the input "13800138000" becomes the
                // username when the server sends none.
                if (userList != null && userList.success) {
                    UserInfo info = userList.obj;
                    MyApp.getInstance().userInfo = info;
                    MyApp.getInstance().token = info != null ? info.token : null;
                    if (MyApp.getInstance().userInfo == null) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.username = phoneEt.getText().toString().trim();
                        MyApp.getInstance().userInfo = userInfo;
                    } else {
                        MyApp.getInstance().userInfo.username = TextUtils
                                .isEmpty(MyApp.getInstance().userInfo.username) ? phoneEt
                                .getText().toString().trim()
                                : MyApp.getInstance().userInfo.username;
                    }
                }
                try {
                    // An empty body posts code 4 with a null obj, so handleMessage shows the
                    // network error text.
                    if (TextUtils.isEmpty(t.toString())) {
                        DialogManager.dismissDialog(dialog);
                        handler.sendEmptyMessage(4);
                    } else {
                        JSONObject jsonObject = new JSONObject(t.toString());
                        // A true success field posts 5, and anything else posts 4. A missing msg
                        // becomes "", so code 4 then shows an empty toast rather than the network
                        // error text.
                        handler.sendMessage(Message.obtain(handler, jsonObject.optBoolean("success", false)
                                ? 5 : 4, jsonObject.optString("msg", "")));
                        DialogManager.dismissDialog(dialog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogManager.dismissDialog(dialog);
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }
}
