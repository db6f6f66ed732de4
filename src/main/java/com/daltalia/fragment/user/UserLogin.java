/*
 * Login screen that prefills phone and password, checks them, and passes them to UserUtils.login
 * with itself as the LoginCallback. When login reports "LoginSuccess", it requests the hot-fix
 * version. Only that request's success opens LoadRN_Show_Activity and finishes the host activity;
 * the failure callbacks of either step do nothing here. Prefill comes from fragment arguments when
 * present, otherwise from stored config, and is applied again on every onResume. When the stored
 * flag "isAutoLogin" is true, initData logs in at once without a click. The host activity must be
 * a MainActivity, because initData casts it.
 */
package com.daltalia.fragment.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.daltalia.interfaces.GetHotFixCallback;
import com.daltalia.interfaces.LoginCallback;
import com.daltalia.main.LoadRN_Show_Activity;
import com.daltalia.main.MainActivity;
import com.daltalia.main.R;
import com.daltalia.main.UserRegisterActivity;
import com.daltalia.main.UserResetPasswordActivity;
import com.daltalia.myview.ClearEditText;
import com.daltalia.utils.Tool;
import com.daltalia.utils.UserUtils;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.HttpUtils;
import com.cynovio.utils.ToastUtil;

/**
 * 用户登录页面
 */

public class UserLogin extends com.cynovio.base.BaseFragment implements View.OnClickListener,LoginCallback,GetHotFixCallback{

	private MainActivity mainActivity;
	private TextView loginTv;
	private ClearEditText phoneEt;
	private EditText passwdEt;
	/**
	 * false means the password field is masked; passwordOrVisibility flips it and switches the
	 * transformation to match.
	 */
	private boolean isVisible = false;
	private ImageButton mPswIsVisibleBtn;  //密码是否可见

	private TextView tv_version;


	/**rn热更新用到**/
	public String jsBundleRemoteUrl;
	public String jsBundleRemoteVersion;
	private long mDownloadId;

	private Dialog bufferDialog;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initData also calls this, so on first display the fields are filled twice, and any text
		// typed before leaving the screen is overwritten on return.
		setDefaultContent();
	}

	@Override
	public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_login_layout, null);
	}

	@Override
	public void initData(Bundle savedInstanceState, View... view) {
		mainActivity = (MainActivity)activity;
		phoneEt = (ClearEditText) findView(R.id.user_login_user_phone_et);
		passwdEt = (EditText) findView(R.id.user_login_user_passwd_et);
		loginTv = (TextView) findView(R.id.user_login_tv);

		tv_version = (TextView) findView(R.id.tv_version);
		mPswIsVisibleBtn = (ImageButton) findView(R.id.password_visibility_btn);

		//显示当前版本
		tv_version.setText("当前版本为V" + Tool.getClientVersionName(activity));

		// The fields are filled before the auto-login check, so userLogin reads the prefilled
		// phone and password.
		setDefaultContent();

		boolean isAutoLogin = ConfigUtils.getBoolean(activity,"isAutoLogin",false);
		if (isAutoLogin) {
			userLogin();
		}
	}

	/**
	 * Arguments take precedence over stored config even when they lack a key; for example, a
	 * bundle with only "phone" leaves the password field empty.
	 */
	public void setDefaultContent(){
		Bundle b = getArguments();
		if (b != null) {
			phoneEt.setText(b.getString("phone", ""));
			passwdEt.setText(b.getString("password", ""));
		}else{
			phoneEt.setText(ConfigUtils.getString(activity,"phone",""));
			passwdEt.setText(ConfigUtils.getString(activity, "password", ""));
		}
	}

	@Override
	public void initListener(View... view) {
		loginTv.setOnClickListener(this);
		findView(R.id.user_login_resetpwd_tv).setOnClickListener(this);
		findView(R.id.user_login_register_tv).setOnClickListener(this);
		mPswIsVisibleBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_visibility_btn:
			passwordOrVisibility();
			break;
		case R.id.user_login_tv://登录
			userLogin();
			break;
		case R.id.user_login_resetpwd_tv://忘记密码
			resetPassword();
			break;
		case R.id.user_login_register_tv://注册
			register();
			break;
		}
	}

	private void passwordOrVisibility() {
		isVisible = !isVisible;
		// The button's selected state mirrors isVisible, so its appearance follows each toggle.
		mPswIsVisibleBtn.setSelected(isVisible);
		if (isVisible) {
			passwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			passwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		/**
		 * 将输入框的光标置于编辑文本的最后
		 */
		CharSequence text = passwdEt.getText();
		// Only Spannable text can carry a selection, so the cursor is moved to the end only in
		// that case.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable)text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**用户登录**/
	private void userLogin(){
		// The checks run in a fixed order: network, then phone, then password. The first failure
		// shows a single message and sends no request.
		if(!HttpUtils.isNetworkConnected(activity, getString(R.string.network_error))){
			return;
		}
		String username = phoneEt.getText().toString().trim();
		if(TextUtils.isEmpty(username)){
			ToastUtil.shortToast(activity, getString(R.string.register_input_phone));
			return;
		}
		String pwd = passwdEt.getText().toString().trim();
		if(TextUtils.isEmpty(pwd)){
			ToastUtil.shortToast(activity, getString(R.string.register_input_passwd));
			return;
		}

		// The outcome comes back through onLoginSuccess or onLoginFail on this fragment.
		UserUtils.login(mainActivity, username, pwd, this);
	}

	/**重置密码**/
	private void resetPassword(){
		Intent intent = new Intent(activity, UserResetPasswordActivity.class);
		String phone = phoneEt.getText().toString().trim();
		//存在用户输入与否两种情况
		if (!TextUtils.isEmpty(phone)) {
			// The extra is added only when a phone was typed, so the reset screen sees no "phone"
			// key otherwise.
			intent.putExtra("phone", phone);
		}
		Tool.startOtherActivityToLeftOut(activity, intent);
	}
	
	private void register(){
		Intent intent = new Intent(activity, UserRegisterActivity.class);
		String phone = phoneEt.getText().toString().trim();
		String passwd = passwdEt.getText().toString().trim();
		// b stays null when both fields are empty, so no extras are attached. With only a phone
		// typed, the bundle holds just "phone".
		Bundle b = null;
		//存在用户输入与否两种情况
		if (!TextUtils.isEmpty(phone)) {
			b = new Bundle();
			b.putString("phone", phone);
		}
		if (!TextUtils.isEmpty(passwd)) {
			if (b == null) {
				b = new Bundle();
			}
			b.putString("password", passwd);
		}
		if (b != null) {
			intent.putExtras(b);
		}
		Tool.startOtherActivityToLeftOut(activity, intent);
	}

	@Override
	public void onLoginSuccess(String userState) {
		// Any other state string is ignored, and no hot-fix request is made.
		if ("LoginSuccess".equals(userState)){
			//获取热更
			UserUtils.getHotfixVersion(getActivity(),this);
		}

	}

	@Override
	public void onLoginFail(boolean isNetWorkError) {

	}

	@Override
	public void onHotFixSuccess(Object t) {
		// The "AutoLogin" extra is passed as "true", and finishing the activity keeps the user
		// from navigating back to the login screen.
		Tool.startOtherActivity(activity, LoadRN_Show_Activity.class, "AutoLogin", "true");
		activity.finish();
	}

	@Override
	public void onHotFixFailure(String... msg) {

	}
}
