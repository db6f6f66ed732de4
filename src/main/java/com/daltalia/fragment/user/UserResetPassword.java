/*
 * Runs a forgot-password screen. It fills the phone field from fragment arguments or stored
 * config, requests SMS or voice verification codes through UserUtils.getVerify, and counts down
 * the resend wait in handleMessage. On confirm, modification checks the phone, code and both
 * passwords locally. Then commit posts the phone and code for a server check, and only if that
 * succeeds does commitOK post the hashed new password. The progress dialog shown in commit stays
 * up across both requests, and the timer and maxTime counter are shared by the SMS and voice
 * countdowns.
 */
package com.daltalia.fragment.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.combination.TitleView;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.UserModel;
import com.daltalia.myview.ClearEditText;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.UserUtils;
import com.cynovio.base.BaseFragment;
import com.cynovio.encryption.MD5;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.LogUtil;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.Timer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UserResetPassword extends BaseFragment implements
	View.OnClickListener{
    private TitleView titleView;
    private EditText verifyEt;
    private EditText passwdOneEt, passwdTwoEt;
    private TextView sendVerifyTv;
    private TextView confirmTv;
    /**
     * Only one timer is meant to run at a time: it is cancelled and replaced before each code
     * request and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Seconds left in the current countdown, shared by the SMS and voice flows; handleMessage
     * decrements it per tick and resets it to 60 when it reaches zero.
     */
    private int maxTime = 60;
    private TextView mTv_sound_verify;
    private ClearEditText phoneEt;
    private UserModel userModel;
    private boolean isNeedJumpToNewPage;
    private TextView passwd_not_fit;
    private TextView verification_code;
    private ImageButton mResetOneBtn, mResetTwoBtn;
	/**
	 * Built once in initData and reused, so commit relies on initData having run before any
	 * confirm click.
	 */
	Dialog dialog;
	/**
	 * Flipped on each click of the matching eye button and passed to passwordOrVisibility.
	 */
	private boolean oneIsVisible = false;
	private boolean twoIsVisible = false;

	@Override
    public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_reset_passwd_layout, null);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
    	userModel = new UserModel();
	titleView = findView(R.id.user_resetpasswd_title);
	phoneEt = findView(R.id.user_reset_phone_et);
	verifyEt = findView(R.id.user_reset_verify_et);
	passwdOneEt = findView(R.id.user_reset_passwd_one_et);
	passwdTwoEt = findView(R.id.user_reset_passwd_two_et);
	sendVerifyTv = findView(R.id.user_reset_send_verify_tv);
	confirmTv = findView(R.id.user_reset_confirm_tv);
	passwd_not_fit = findView(R.id.passwd_not_fit);
	verification_code=findView(R.id.verification_code);
	mResetOneBtn = findView(R.id.user_reset_psw_visibility_one_btn);
	mResetTwoBtn = findView(R.id.user_reset_psw_visibility_two_btn);
	mTv_sound_verify = (TextView) findView(R.id.tv_sound_verify);
	String source = "短信接收不到？点击获取  "+"<font color='#30C261'>语音验证码</font>";
	mTv_sound_verify.setText(Html.fromHtml(source));
	mTv_sound_verify.setVisibility(View.VISIBLE);
	
	titleView.setTitleText("忘记密码");

	// A phone passed in the arguments takes priority, and only then is isNeedJumpToNewPage read;
	// otherwise the last stored phone is shown, or an empty field if none was saved.
	Bundle args = getArguments();
	if (args != null && args.getString("phone") != null) {
	    phoneEt.setText(args.getString("phone") + "");
	    isNeedJumpToNewPage = args.getBoolean("isNeedJumpToNewPage",
		    false);
	} else {
	    phoneEt.setText(ConfigUtils.getString(activity, "phone", ""));
	}
	dialog = DialogManager.getBufferDialog(activity, "正在修改密码, 请稍候...");
    }

    @Override
    public void initListener(View... view) {
	titleView.setLeftButtonListener(this);
	sendVerifyTv.setOnClickListener(this);
	confirmTv.setOnClickListener(this);
	mResetOneBtn.setOnClickListener(this);
	mResetTwoBtn.setOnClickListener(this);
	mTv_sound_verify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

	switch (v.getId()) {
	case R.id.title_left_btn:
	    // Auto-login is switched off before leaving, so the next launch does not sign in
	    // automatically.
	    ConfigUtils.putBoolean(activity, "isAutoLogin", false);
	    getActivity().finish();
	    break;
	case R.id.user_reset_send_verify_tv:
	    // Cancelling first keeps two timers from both posting ticks that decrement the shared
	    // maxTime, which would make the countdown run twice as fast.
	    if (timer != null) {
		timer.cancel();
	    }
	    timer = new Timer();
	    UserUtils.getVerify(activity, phoneEt, sendVerifyTv,
		    mTv_sound_verify, handler, timer, "2", "1");
	    break;
	case R.id.tv_sound_verify:
	    if (timer != null) {
		timer.cancel();
	    }
	    timer = new Timer();
	    // Same call as the SMS branch except for the last argument, which selects this button's
	    // request.
	    UserUtils.getVerify(activity, phoneEt, sendVerifyTv,
		    mTv_sound_verify, handler, timer, "2", "2");
	    break;
	case R.id.user_reset_psw_visibility_one_btn:
	    oneIsVisible = oneIsVisible ? false : true;
	    passwordOrVisibility(oneIsVisible, passwdOneEt, mResetOneBtn);
	    break;
	case R.id.user_reset_psw_visibility_two_btn:
	    twoIsVisible = twoIsVisible ? false : true;
	    passwordOrVisibility(twoIsVisible, passwdTwoEt, mResetTwoBtn);
	    break;
	case R.id.user_reset_confirm_tv:
	    modification();
	    break;
	}

    }
    
    /**
     * Shows the text plainly when isVisible is true and masked otherwise, and marks the button
     * selected so its drawable can reflect the state.
     */
    private void passwordOrVisibility(boolean isVisible, EditText passwdEt, ImageButton mPswIsVisibleBtn) {
	mPswIsVisibleBtn.setSelected(isVisible);
	if (isVisible) {
	    passwdEt.setTransformationMethod(HideReturnsTransformationMethod
		    .getInstance());
	} else {
	    passwdEt.setTransformationMethod(PasswordTransformationMethod
		    .getInstance());
	}
	// Changing the transformation can move the cursor, so it is put back at the end of the
	// existing text.
	CharSequence charSequence = passwdEt.getText();
	if (charSequence instanceof Spannable) {
	    Spannable spanText = (Spannable) charSequence;
	    Selection.setSelection(spanText, charSequence.length());
	}
    }
  
    /**
     * Each check stops at the first failure, with a toast and no request; for example, phone
     * "12345" has length 5, not 11, and gets phone_error. The code must be exactly 6 characters
     * and the new password at least 6.
     */
    private void modification(){
    	userModel.username = phoneEt.getText().toString().trim();
		if (TextUtils.isEmpty(userModel.username)) {
		    ToastUtil.shortToast(activity, "请先填写手机号");
		    return;
		} else if (TextUtils.isEmpty(userModel.username)
			|| (userModel.username).length() != 11) {
		    ToastUtil.shortToast(activity, getString(R.string.phone_error));
		    return;
		}
		
		userModel.valicode = verifyEt.getText().toString().trim();
		if (TextUtils.isEmpty(userModel.valicode)) {
		    ToastUtil.shortToast(activity, "请输入验证码");
		    return;
		} else if ((userModel.valicode).length() != 6) {
		    ToastUtil.shortToast(activity, getString(R.string.valicode_error));
		    return;
		}
		 String newPasswd = passwdOneEt.getText().toString().trim();
	        if (TextUtils.isEmpty(newPasswd)) {
	            ToastUtil.shortToast(activity, "请输入新密码");
	            return;
	        }
	        if (newPasswd.length() < 6) {
	            ToastUtil.shortToast(activity, getString(R.string.new_passwd_error));
	            return;
	        }
	        // Only the second field is kept in userModel.pwd and sent, which is fine because
	        // commit runs only when both fields are equal.
	        userModel.pwd = passwdTwoEt.getText().toString().trim();
	        if (TextUtils.isEmpty(userModel.pwd)) {
	            ToastUtil.shortToast(activity, "请输入确认密码");
	            return;
	        }
	        // On a mismatch the hint is shown and nothing is sent; on a match it is hidden, so it
	        // does not linger from an earlier try.
	        if (!newPasswd.equals(userModel.pwd)) {
	            passwd_not_fit.setVisibility(View.VISIBLE);
	        } else {
	            passwd_not_fit.setVisibility(View.INVISIBLE);
	            commit();
	        }
    }
	
   
    /**
     * Second request of the chain: it posts the username and hashed password and does not show the
     * dialog, because commit already did.
     */
    private void commitOK(){
    	 //提交数据
	    AjaxParams params = new AjaxParams();
	    FinalHttp fh = new FinalHttp();
	    // The same hash call with the same factor is used in saveData, so the stored and sent
	    // forms match.
	    params.put("password", MD5
		    .get32Md5WithContentAndFrequency(userModel.pwd, 30));
	    params.put("username", userModel.username);

	    fh.post("https://supply.example/user/resetPwd.do", params,
		    new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo,
				String strMsg) {
			    super.onFailure(t, errorNo, strMsg);
			    DialogManager.dismissDialog(dialog);
			    // Callbacks can arrive after the fragment is detached, and getString would then
			    // throw, so the toast is guarded.
			    if (isAdded()) {
				ToastUtil.shortToast(activity, getString(R.string.network_error));
			    }
			}

			@Override
			public void onSuccess(String verifyCodeResult) {
			    super.onSuccess(verifyCodeResult);
			    DialogManager.dismissDialog(dialog);
			    try {
				
				Gson gson = new Gson();
				Type type = new TypeToken<BasicAllResponseInfo<String>>() {
				}.getType();
				BasicAllResponseInfo<String> responseInfo = gson
					.fromJson(verifyCodeResult, type);
				
				if (responseInfo.success==true) {
				    // After a reset, the saved password is cleared and the phone kept, so the
				    // login screen starts with the phone filled in and no stale password.
				    ConfigUtils.putString(activity, "phone", userModel.username);
				    ConfigUtils.putString(activity, "password", "");
				    DialogManager.changePassword(getActivity(), "密码已修改成功，点击跳转到登录页面");
				} else {
				    AppErrorCodeUtils.errorCode(getActivity(),
					    responseInfo.code, responseInfo.msg);
				}
			    } catch (Exception e) {
				e.printStackTrace();
				if (isAdded()) {
				    ToastUtil.shortToast(activity, getString(R.string.network_error));
				}
			    }
			}
		    });

    }

    /**
     * First request of the chain: it asks the server to check the entered code for this username
     * before any password is changed.
     */
    private void commit(){
    	 //验证验证码
	    final AjaxParams params = new AjaxParams();
	    final FinalHttp fh = new FinalHttp();
	    params.put("username", userModel.username);
	    params.put("validateCode", userModel.valicode);

	    // Shown before posting; every branch below dismisses it, except the success branch, which
	    // leaves it up for commitOK to dismiss.
	    dialog.show();
	    fh.post("https://supply.example/user/validateCode.do", params,
		    new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo,
				String strMsg) {
			    super.onFailure(t, errorNo, strMsg);
			    DialogManager.dismissDialog(dialog);
			    if (isAdded()) {
				ToastUtil.shortToast(activity, getString(R.string.network_error));
			    }
			}

			@Override
			public void onSuccess(String verifyCodeResult) {
			    super.onSuccess(verifyCodeResult);

			    try {
				Gson gson = new Gson();
				Type type = new TypeToken<BasicAllResponseInfo<String>>() {
				}.getType();
				BasicAllResponseInfo<String> responseInfo = gson
					.fromJson(verifyCodeResult, type);
				if (responseInfo.success==true) {
				    // The verification_code view shows the back_btn_ok drawable, and the chain
				    // moves on to commitOK with the dialog still showing.
				    verification_code.setVisibility(View.VISIBLE);
				    verification_code.setBackgroundResource(R.drawable.back_btn_ok);
				    commitOK();
				} else {
				    // On rejection, the server's code and message go to AppErrorCodeUtils and the
				    // message is also toasted, and the chain stops.
				    verification_code.setVisibility(View.VISIBLE);
				    verification_code.setBackgroundResource(R.drawable.back_btn_error);
				    AppErrorCodeUtils.errorCode(getActivity(),
					    responseInfo.code, responseInfo.msg);
				    DialogManager.dismissDialog(dialog);
				    if(isAdded()){
				    	ToastUtil.shortToast(activity, responseInfo.msg);
				    }
				    
				}
			    } catch (Exception e) {
				e.printStackTrace();
				DialogManager.dismissDialog(dialog);
				if (isAdded()) {
				    ToastUtil.shortToast(activity, getString(R.string.network_error));
				}
			    }
			}
		    });

	
	
    }
    
    /**
     * Message codes 0, 2 and 3 only toast; 1 ticks the SMS countdown and 6 the voice one.
     * Returning false leaves the message unmarked as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {

	switch (msg.what) {
	case 0:
	    LogUtil.e(msg.obj);
	    ToastUtil.shortToast(activity, getString(R.string.network_error));
	    break;
	case 1:
	    // Starting from 60, the first tick shows 59; on the 60th tick maxTime hits 0, so the timer
	    // is cancelled, both buttons are re-enabled and the counter goes back to 60.
	    maxTime--;
	    if (maxTime > 0) {
		sendVerifyTv.setText(maxTime + "秒后重发");
	    } else {
		if (timer != null) {
		    timer.cancel();
		}
		mTv_sound_verify.setVisibility(View.VISIBLE);
		mTv_sound_verify.setEnabled(true);
		sendVerifyTv.setEnabled(true);
		sendVerifyTv.setText("获取验证码");
		maxTime = 60;
	    }

	    break;
	case 2:
	    LogUtil.e(msg.obj);
	    ToastUtil.shortToast(activity, msg.obj + "");
	    break;
	
	case 3: {
	    LogUtil.e(msg.obj);
	    ToastUtil.shortToast(activity, msg.obj + "");
	}
	    break;
	case 6:
	    // Voice countdown: same arithmetic as case 1, but the remaining seconds appear in the
	    // voice link and the link text is restored when they run out.
	    maxTime--;
	    if (maxTime > 0) {
		mTv_sound_verify.setText(Html.fromHtml("验证码将通过电话告知，请注意接听 "
			+ "<font color='#30C261'>" + maxTime + "S" + "</font>"));
	    } else {
		if (timer != null) {
		    timer.cancel();
		}

		mTv_sound_verify.setEnabled(true);
		sendVerifyTv.setEnabled(true);
		mTv_sound_verify.setText(Html
			.fromHtml("短信接收不到？点击获取  <font color='#30C261'>语音验证码</font>"));
		maxTime = 60;
	    }
	    break;

	}

	return false;
    }

    @Override
    public void onDestroy() {
	// Cancelling here stops ticks from reaching a destroyed fragment's views.
	if (timer != null) {
	    timer.cancel();
	}
	super.onDestroy();
    }

    


    /**
     * Stores the phone, the hashed password and the token from the JSON, using an empty string
     * when the token key is absent.
     */
    public void saveData(JSONObject jsonObject) {
	ConfigUtils.putString(activity, "phone", userModel.username);
	ConfigUtils.putString(activity, "password", MD5
		.get32Md5WithContentAndFrequency(userModel.pwd, 30));
	ConfigUtils.putString(activity, "token", jsonObject.optString("token", ""));

    }

}
