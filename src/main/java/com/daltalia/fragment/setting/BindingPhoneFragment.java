/*
 * Walks the user through changing the bound phone number across three panels shown one at a time:
 * the current username, a password check against the value ConfigUtils stores under "password",
 * and a form that requests an SMS or voice code and submits the new number with it. Both requests
 * are FinalHttp form POSTs with a bearer token from MyApp, and Gson parses their JSON replies into
 * BasicAllResponseInfo. A one-second Handler loop counts down the resend wait, sharing
 * isSecurityCodeCanClick and howSecond with onClick.
 */
package com.daltalia.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.MainActivity;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;
import com.cynovio.utils.ConfigUtils;

import java.lang.reflect.Type;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BindingPhoneFragment extends BaseTitleFragment implements View.OnClickListener{
	private LinearLayout line_stepOne;
	private LinearLayout line_stepTwo;
	private LinearLayout line_stepThree;
	private Button stepOne_btn_needUpdatePhone;
	private TextView stepOne_tv_phone;
	private EditText stepTwo_et_oldPwd;
	private TextView stepTwo_tv_phone;
	private Button stepTwo_btn_submit;
	private Button stepThree_btn_getSecurityCode;
	private EditText stepThree_et_phone;
	private EditText stepThree_et_securityCode;
	private Button stepThree_btn_submit3;
	private TextView mTv_sound_verify;
	/**
	 * Gate for both code requests: it is cleared when a request starts and set again only when the
	 * countdown reaches zero, so taps during the wait are ignored.
	 */
	private boolean isSecurityCodeCanClick=true;
	/**
	 * Length of the resend wait in seconds; howSecond counts down from this and is reset to it
	 * when the wait ends.
	 */
	private final static int maxSecond=60;
	private int howSecond=60;
	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_binding_phone_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		titleView.setTitleText(getString(R.string.bangphone));
		line_stepOne=(LinearLayout)findView(R.id.line_stepOne);
		line_stepTwo=(LinearLayout)findView(R.id.line_stepTwo);
		line_stepThree=(LinearLayout)findView(R.id.line_stepThree);
		stepOne_btn_needUpdatePhone=(Button)findView(R.id.btn_needUpdatePhone);
		stepOne_tv_phone=(TextView)findView(R.id.tv_phone1);
		// The first and second panels show the same prefix plus the username, with an empty suffix
		// when MyApp has no userInfo.
		stepOne_tv_phone.setText(getString(R.string.bangphone_is)+(MyApp.getInstance().userInfo==null?"":MyTextUtils.getString(MyApp.getInstance().userInfo.username)));
		stepTwo_tv_phone=(TextView)findView(R.id.tv_phone2);
		stepTwo_et_oldPwd=(EditText)findView(R.id.et_oldPwd);
		stepTwo_btn_submit=(Button)findView(R.id.btn_submit);
		stepTwo_tv_phone.setText(getString(R.string.bangphone_is)+(MyApp.getInstance().userInfo==null?"":MyTextUtils.getString(MyApp.getInstance().userInfo.username)));
		stepThree_btn_getSecurityCode=(Button)findView(R.id.btn_getSecurityCode);
		stepThree_btn_submit3=(Button)findView(R.id.btn_submit3);
		stepThree_et_phone=(EditText)findView(R.id.et_phone);
		stepThree_et_securityCode=(EditText)findView(R.id.et_securityCode);
		mTv_sound_verify = (TextView) findView(R.id.tv_sound_verify);
		String source="短信接收不到？点击获取  <font color='#30C261'>语音验证码</font>";
		// The voice-code link is rendered from HTML so that only its trailing words take the
		// coloured font; startTimer restores this same text when a voice countdown ends.
		mTv_sound_verify.setVisibility(View.VISIBLE);
		mTv_sound_verify.setText(Html.fromHtml(source));
		
	}
	
	@Override
	public void initListener(View... view) {
		stepOne_btn_needUpdatePhone.setOnClickListener(this);
		stepTwo_btn_submit.setOnClickListener(this);
		stepThree_btn_getSecurityCode.setOnClickListener(this);
		stepThree_btn_submit3.setOnClickListener(this);
		mTv_sound_verify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sound_verify://点击语音验证码
			// Ignored while a countdown runs. The phone is checked for emptiness and then with
			// Tool.isMobileNumber before anything is sent, and each failure only shows a message.
			if(isSecurityCodeCanClick){
				String phone=stepThree_et_phone.getText().toString().trim();
				if(TextUtils.isEmpty(phone)){
					if(isAdded()){
						showMessage("请输入手机号码");
					}
					break;
				}
				if(!Tool.isMobileNumber(phone)){
					if(isAdded()){
						showMessage(getString(R.string.phone_error));
					}
					break;
				}
				// The flag is cleared before the request goes out, so a second tap cannot start a
				// parallel timer; codeType "2" selects the voice text in startTimer and is also
				// sent with the request.
				isSecurityCodeCanClick=false;
				startTimer("2");
				getSecurityCode(phone,"2");
			}
			break;
		case R.id.btn_needUpdatePhone:
			line_stepOne.setVisibility(View.GONE);
			line_stepTwo.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_getSecurityCode://获取验证码
			if(isSecurityCodeCanClick){
				String phone=stepThree_et_phone.getText().toString().trim();
				if(TextUtils.isEmpty(phone)){
					if(isAdded()){
						showMessage("请输入手机号码");
					}
					break;
				}
				if(!Tool.isMobileNumber(phone)){
					if(isAdded()){
						showMessage(getString(R.string.phone_error));
					}
					break;
				}
				isSecurityCodeCanClick=false;
				// Same flow as the voice link but with codeType "1", which makes the countdown
				// show on the button text.
				startTimer("1");
				getSecurityCode(phone,"1");
			}
			break;
		case R.id.btn_submit3://确定
			// Checks the phone, its format and a non-empty code in that order, stopping at the
			// first failure.
			String newPhone= stepThree_et_phone.getText().toString().trim();
			String securityCode=stepThree_et_securityCode.getText().toString().trim();
			if(TextUtils.isEmpty(newPhone)){
				if(isAdded()){
					showMessage("请输入手机号码");
					
				}
				break;
			}
			if(!Tool.isMobileNumber(newPhone)){
				if(isAdded()){
					showMessage(getString(R.string.phone_error));
					
				}
				break;
			}
			if(TextUtils.isEmpty(securityCode)){
				if(isAdded()){
					showMessage(getString(R.string.input_verification));
					
				}
				break;
			}
			updatePhone(newPhone, securityCode);
			break;
		case R.id.btn_submit:
			String oldPwd=stepTwo_et_oldPwd.getText().toString().trim();
			// The typed password must equal the one kept by ConfigUtils; an empty entry is always
			// rejected, even when nothing is stored.
			String saveOldPwd=ConfigUtils.getString(activity, "password", "");
			if(TextUtils.isEmpty(oldPwd)||!oldPwd.equals(saveOldPwd)){
				if(isAdded()){
					showMessage(getString(R.string.bangphone_pwd_error));
				}
				break;
			}
			line_stepTwo.setVisibility(View.GONE);
			line_stepThree.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	/**
	 * 倒计时
	 *
	 */
	public void startTimer(final String codeType) {
		// Each run is one tick posted a second later that reschedules itself by calling startTimer
		// again, so the countdown is a chain of single delayed posts on the handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Example: howSecond starts at 60, the first tick a second later shows 59, and
					// the sixtieth tick, 60 seconds in, reaches 0 and takes the reset branch.
					howSecond--;
					if (howSecond <= 0) {
						if("1".equals(codeType)){
							stepThree_btn_getSecurityCode.setText(getString(R.string.get_verificeation));
						}else if("2".equals(codeType)){
							mTv_sound_verify.setText(Html.fromHtml("短信接收不到？点击获取  <font color='#30C261'>语音验证码</font>"));
						}
						// At zero both triggers are re-enabled whichever type ran, the flag is set
						// again, and howSecond returns to maxSecond for the next request.
						mTv_sound_verify.setEnabled(true);
						stepThree_btn_getSecurityCode.setEnabled(true);
						isSecurityCodeCanClick=true;
						howSecond = maxSecond;
					}else {
						// Both triggers stay disabled during any countdown, but only the view
						// matching codeType shows the remaining seconds.
						mTv_sound_verify.setEnabled(false);
						stepThree_btn_getSecurityCode.setEnabled(false);
						if("1".equals(codeType)) stepThree_btn_getSecurityCode.setText(howSecond + "秒后重发");
						else if("2".equals(codeType)){
							String source="验证码将通过电话告知，请注意接听 <font color='#30C261'>"+howSecond+"S</font>";
							mTv_sound_verify.setText(Html.fromHtml(source));
						}
						startTimer(codeType);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}

	@Override
	public void onDestroy() {
		// Dropping every pending callback ends the timer chain, whose runnables would otherwise
		// keep touching this fragment's views after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 *获取验证码
	 * @param newPhone
	 * @param codeType
	 */
	public void getSecurityCode(final String newPhone,final String codeType){
		// The loading dialog is dismissed on the failure path and in the success path's finally
		// block, so it closes even when parsing throws.
		showLoadingDialog();
		AjaxParams params = new AjaxParams();
		params.put("username", newPhone);
		// username carries the target phone, type is always the fixed value "3", and codeType
		// carries the SMS or voice choice from the caller.
		params.put("type", "3");
		params.put("codeType", codeType);
		FinalHttp fh = new FinalHttp();
		// MyApp's token must be set before this call, since it is trimmed and sent as a bearer
		// Authorization header.
		fh.addHeader("Authorization","Bearer " +MyApp.getInstance().token.trim());
		fh.post("https://supply.example/user/createCode.do", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo,
                                   String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (isAdded()) {
					showMessage(getString(R.string.request_failure));
				}
				dismissMyDialog();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					System.out.println("=====获取验证码====="
							+ t);
					Gson gson = new Gson();
					Type type = new TypeToken<BasicAllResponseInfo<String>>() {}
							.getType();
					BasicAllResponseInfo<String> responseInfo = gson.fromJson(t
							.toString(), type);
					// A successful reply only shows the server's message; a failed one goes to
					// AppErrorCodeUtils with its code and message, and the countdown already
					// started keeps running either way.
					if(responseInfo.success){
						if(isAdded()){
							showMessage(responseInfo.msg);
						}
					}else{
						AppErrorCodeUtils.errorCode(getActivity(),responseInfo.code, responseInfo.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dismissMyDialog();
				}
			}
		});
	}

	/**
	 * 修改手机号
	 * @param newPhone
	 * @param securityCode
	 */
	public void updatePhone(final String newPhone,String securityCode){
		showLoadingDialog();
		AjaxParams params=new AjaxParams();
		params.put("validateCode", securityCode);
		params.put("newUsername", newPhone);
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Authorization","Bearer " +MyApp.getInstance().token.trim());
		fh.post("https://supply.example/user/modifyPhone.do", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo,
                                   String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (isAdded()) {
					showMessage(getString(R.string.request_failure));
				}
				dismissMyDialog();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BasicAllResponseInfo<String>>() {
					}
							.getType();
					BasicAllResponseInfo<String> responseInfo = gson.fromJson(t
							.toString(), type);
					if (responseInfo.success) {
						// The saved phone becomes the new number and the saved password is
						// emptied, so the panel-two check can no longer match any typed password.
						ConfigUtils.putString(activity, "phone", newPhone);
						ConfigUtils.putString(activity, "password", "");
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("isFinishOtherActivity",true);
						activity.startActivity(intent);
					}else{
						AppErrorCodeUtils.errorCode(getActivity(),responseInfo.code, responseInfo.msg);
					}
					// The server's message is shown after both outcomes, including after an error
					// was already handed to AppErrorCodeUtils.
					showMessage(responseInfo.msg);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					dismissMyDialog();
				}

			}
		});
	}
}
