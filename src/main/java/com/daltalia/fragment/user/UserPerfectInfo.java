/*
 * Form for completing store details, which can be prefilled from a PerfectInfo passed as
 * "key_entity". commitUserInfo validates the fields in order and stops at the first failure with a
 * toast; only a fully valid form reaches commit. commit posts the fields with a Bearer token and
 * parses the reply as BasicAllResponseInfo<UserStoreInfo>. On success, the returned store info
 * goes into MyApp and a dialog shows the server message. Otherwise, a toast is shown and the code,
 * message and entered values go to AppErrorCodeUtils. The progress dialog shown before the request
 * is dismissed on request failure, on an empty body, and in the finally block after parsing.
 */
package com.daltalia.fragment.user;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.combination.TitleView;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.PerfectInfo;
import com.daltalia.model.UserInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.ClearEditText;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyTextUtils;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 完善信息
 */

public class UserPerfectInfo extends com.cynovio.base.BaseFragment implements View.OnClickListener{

	private TitleView titleView;
	private ClearEditText shopNameEt;
	private EditText principalEt;
	private EditText accountnoEt;
	private EditText subbranchEt;
	private EditText idcardEt;

	private String mAddress;
	@Override
	public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_perfect_info_layout, null);
	}

	@Override
	public void initData(Bundle savedInstanceState, View... view) {
		titleView = (TitleView) findView(R.id.user_pi_title);
		shopNameEt = (ClearEditText) findView(R.id.user_pi_shop_name_et);
		principalEt = (EditText) findView(R.id.user_pi_principal_et);
		idcardEt = (EditText) findView(R.id.user_pi_idcard_et);
		accountnoEt = (EditText) findView(R.id.user_pi_accountno_et);
		subbranchEt = (EditText) findView(R.id.user_pi_subbranch_et);

		titleView.setTitleText("完善资料");

		//数据回显
		Bundle b = getArguments();
		if ( b != null ) {
			// A missing or null entity leaves every field empty; a present one fills all five.
			PerfectInfo perfectInfo = (PerfectInfo) b.getSerializable("key_entity");

			if ( perfectInfo != null ) {
				shopNameEt.setText(perfectInfo.name);
				principalEt.setText(perfectInfo.owner);
				idcardEt.setText(perfectInfo.idCard);
				accountnoEt.setText(perfectInfo.accountNo);
				subbranchEt.setText(perfectInfo.subBranch);
			}
		}
	}

	@Override
	public void initListener(View... view) {
		titleView.setLeftButtonListener(this);
		findView(R.id.user_pi_commit_btv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn://左上角箭头
			// The back arrow goes through a give-up dialog rather than popping the screen
			// directly.
			DialogManager.giveUpToUserPerfectInfo(getActivity());
			break;
		case R.id.user_pi_commit_btv://提交资料
			commitUserInfo();
			break;
		}
		
	}
	
	private void commitUserInfo(){
		UserInfo userInfo = MyApp.getInstance().userInfo;
		// A missing user stops submission. An empty token only shows the login dialog, and
		// validation then continues.
		if (userInfo == null) {
			ToastUtil.shortToast(activity, "请先登录！");
			return;
		}
		
		//若在没有重新启动应用的情况下，在此处跳出登录对话框
		if(TextUtils.isEmpty(MyApp.getInstance().userInfo.token)){
			DialogManager.getHintLoginDialog((FragmentActivity) activity);
		}
		
		String shopname = shopNameEt.getText().toString().trim();
		if(TextUtils.isEmpty(shopname)){
			ToastUtil.shortToast(activity, "请填写商铺名称");
			return;
		}
		// Lengths are counted after trimming, so "A" is rejected and "AB" passes.
		if (shopname.length() < 2) {
			ToastUtil.shortToast(activity, "商铺名称至少输入两个字符");
			return;
		}
		String principal = principalEt.getText().toString().trim();
		if(TextUtils.isEmpty(principal)){
			ToastUtil.shortToast(activity, "请填写负责人");
			return;
		}
		if (principal.length() < 2) {
			ToastUtil.shortToast(activity, "负责人至少输入两个字符");
			return;
		}
		String idcard = idcardEt.getText().toString().trim();
		// The ID card is optional. Empty passes, 17 characters are rejected, and 18 or more pass;
		// the content itself is not checked here.
		if(!TextUtils.isEmpty(idcard) && idcard.length() < 18){
			ToastUtil.shortToast(activity, "请输入正确的身份证号");
			return;
		}
		String accountno = accountnoEt.getText().toString().trim();	
		if(TextUtils.isEmpty(accountno)){
			ToastUtil.shortToast(activity, "请填写收款帐号");
			return;
		}
		// The account is required and must have at least six characters; for example, "12345" is
		// rejected.
		if (accountno.length() < 6) {
			ToastUtil.shortToast(activity, "收款帐号至少输入六个字符");
			return;
		}
		String subbranch = subbranchEt.getText().toString().trim();
		// The branch field is optional, but any value shorter than ten characters is rejected, and
		// the message calls it an address.
		if(!TextUtils.isEmpty(subbranch) && subbranch.length() < 10){
			ToastUtil.shortToast(activity, "地址至少输入十个字符");
			return;
		}
		commit();
		
	}

	private void commit() {
		final Dialog bufferDialog = DialogManager.getBufferDialog(activity, "正在提交");
		bufferDialog.show();
		AjaxParams params = new AjaxParams();
		// The values are read again from the inputs rather than passed in from validation, and
		// each is trimmed the same way.
		params.put("name", MyTextUtils.getString(shopNameEt.getText().toString().trim()));  //店铺名称
		params.put("owner", MyTextUtils.getString(principalEt.getText().toString().trim())); //负责人
		params.put("idCard", MyTextUtils.getString(idcardEt.getText().toString().trim())); 
		params.put("accountNo", MyTextUtils.getString(accountnoEt.getText().toString().trim()));
		params.put("subBranch", MyTextUtils.getString(subbranchEt.getText().toString().trim()));
		// A null address becomes "", so "location" is always sent.
		if (mAddress == null) {
			mAddress = "";
		}
		params.put("location",mAddress);
		
		/**用户输入的资料，提交失败时交给错误处理**/
		final PerfectInfo info = new PerfectInfo();
		info.name = shopNameEt.getText().toString().trim();
		info.owner = principalEt.getText().toString().trim();
		info.idCard = idcardEt.getText().toString().trim();
		info.accountNo = accountnoEt.getText().toString().trim();
		info.subBranch = subbranchEt.getText().toString().trim();
		
		FinalHttp fh = new FinalHttp();
		// The header uses MyApp's own token field, not the userInfo.token checked in
		// commitUserInfo.
		fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
		fh.post("https://api.example/store/addStoreInfo.do",params,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DialogManager.dismissDialog(bufferDialog);
				System.out.println("====完善店铺资料"+"=="+"Throwable===" + t);
				ToastUtil.shortToast(activity, activity.getString(R.string.network_error));
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("====完善店铺资料"+"====="+t);
				// An empty body is treated like a network error: the dialog is dismissed and the
				// network-error toast is shown.
				if (!TextUtils.isEmpty(t.toString())) {
					try {
						Gson gson = new Gson();
						Type type = new TypeToken<BasicAllResponseInfo<UserStoreInfo>>(){}.getType();
						BasicAllResponseInfo<UserStoreInfo> responseInfo = gson.fromJson(t.toString(), type);
						if (responseInfo.success){
							MyApp.getInstance().storeInfo = responseInfo.obj;
							System.out.println("responseInfo.msg========="+responseInfo.msg);
							// The two-character sequence backslash-n is turned into a real line
							// break; for example, "a\nb" as sent by the server becomes two lines
							// in the dialog.
							String replacestr = responseInfo.msg.replace("\\n", "\r\n");
							System.out.println("replacestr========="+replacestr);
							DialogManager.getUserPerfectInfoFinishDialogToLogin((FragmentActivity)activity,replacestr);
						}else{
							// A null message falls back to a generic failure toast, so the user
							// always sees some text.
							if (responseInfo.msg != null) {
								ToastUtil.shortToast(getActivity(), responseInfo.msg);
							}else{
								ToastUtil.shortToast(getActivity(), "完善资料失败，请稍后再试");
							}
							// The error handler receives the entered values so it can use them for
							// the given error code.
							AppErrorCodeUtils.errorCodePerfect(getActivity(), responseInfo.code, responseInfo.msg,info);
							
						}
					} catch (Exception e) {
						// Any exception thrown while parsing or handling the reply ends in the
						// generic failure toast, and finally still dismisses the dialog.
						e.printStackTrace();
						ToastUtil.shortToast(activity, "完善资料失败，请稍后再试");
					}finally{
						DialogManager.dismissDialog(bufferDialog);
					}
				}else{
					DialogManager.dismissDialog(bufferDialog);
					ToastUtil.shortToast(activity, getString(R.string.network_error));
				}
			}
		});
		
	}


}
