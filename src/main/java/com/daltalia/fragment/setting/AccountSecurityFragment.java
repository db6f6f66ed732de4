/*
 * Account security settings with two rows. One shows the username held in MyApp's userInfo and
 * opens the phone-binding flow. The other opens the password-change screen. Both are pushed onto
 * the back stack, so Back returns here.
 */
package com.daltalia.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;
import com.daltalia.model.UserInfo;
import com.daltalia.myview.SettingLineInfo;
import com.daltalia.utils.MyTextUtils;

public class AccountSecurityFragment extends BaseTitleFragment implements View.OnClickListener{
	private SettingLineInfo line_update_phone;
	private SettingLineInfo line_update_pwd;
	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_account_security_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		titleView.setTitleText(getString(R.string.setting_account_security));
		line_update_phone=(SettingLineInfo)findView(R.id.line_update_phone);
		line_update_pwd=(SettingLineInfo)findView(R.id.line_update_pwd);
		// With no userInfo loaded, the row shows a fixed placeholder text. Otherwise the username
		// is passed through MyTextUtils.getString.
		UserInfo storeInfo=MyApp.getInstance().userInfo;
		if (storeInfo==null) {
			line_update_phone.setRightText("未知");
		}else
		{
			line_update_phone.setRightText(MyTextUtils.getString(storeInfo.username));
		}
	}
	
	@Override
	public void initListener(View... view) {
		// Both rows must already have been assigned by loadData; before that these fields are
		// still null.
		line_update_phone.setOnClickListener(this);
		line_update_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case shows a new fragment instance in place of this one and keeps this screen on
		// the back stack.
		switch (v.getId()) {
		case R.id.line_update_phone:
			switchContentAndAddToBackStack(new BindingPhoneFragment());
			break;
		case R.id.line_update_pwd:
			switchContentAndAddToBackStack(new UpdatePwdFragment());
		default:
			break;
		}
	}
	
}
