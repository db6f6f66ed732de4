/*
 * Collects feedback text and an optional contact phone, then posts them with the user's bearer
 * token. The submit handler rejects blank content, and requestSubmit shows a loading dialog, sends
 * both form fields and, when the response's success flag is set, swaps the scrollable form for the
 * confirmation layout. Failures show either the server's message or a generic one, and the dialog
 * is closed on every callback path.
 */
package com.daltalia.fragment.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.utils.AppErrorCodeUtils;

import java.lang.reflect.Type;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 *
 * @ClassName: FeedbackFragment
 * @Description:意见反馈
 */
public class FeedbackFragment extends BaseTitleFragment implements
		View.OnClickListener {
	private EditText et_feedback;// 输入意见的编辑框
	private Button btn_upload;// 提交按钮

	private ScrollView feedback;// 意见内容布局
	private LinearLayout feedback_ok;// 完成意见发送

	/**
	 * Contact phone, sent as typed even when empty, since only the content is required.
	 */
	private EditText et_feedback_phone;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_feedback_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {

		// 设置标题
		titleView.setTitleText(getResources().getString(R.string.setting_feedback));
		et_feedback = (EditText) findView(R.id.et_feedback);
		btn_upload = (Button) findView(R.id.btn_upload);
		feedback = (ScrollView) findView(R.id.feedback);
		feedback_ok = (LinearLayout) findView(R.id.feedback_ok);
		et_feedback_phone = (EditText) findView(R.id.et_feedback_phone);

		// Pops this fragment off the back stack, then hides the soft keyboard; the try covers
		// getCurrentFocus returning null when no view holds focus.
		titleView.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();

				try {
					InputMethodManager im = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void initListener(View... view) {
		// Only the submit button is wired, and onClick ignores every other id.
		btn_upload.setOnClickListener(this);
	}

	/**
	 * 点击监听
	 *
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_upload:
			// Both fields are trimmed first, so content made only of spaces counts as empty and
			// shows the prompt instead of sending.
			String content = et_feedback.getText().toString().trim();
			String phone = et_feedback_phone.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showMessage("请填写反馈内容");
			} else {
				// 网络请求
				requestSubmit(content, phone);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 网络请求提交数据
	 *
	 */
	public void requestSubmit(String content, String phone) {

		// Closed again in onFailure and in the finally of onSuccess.
		showLoadingDialog();

		AjaxParams param = new AjaxParams();
		param.put("content", content);
		param.put("phone", phone);

		String url = "https://api.example/user/addShopOpin.do";
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Authorization", "Bearer "
				+ MyApp.getInstance().token.trim());
		// With AjaxCallBack<Object>, the body arrives as an Object, so onSuccess calls toString on
		// it before parsing.
		fh.post(url, param, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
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
					System.out.println("====用户反馈信息====" + t);
					Gson gson = new Gson();
					Type type = new TypeToken<BasicAllResponseInfo<String>>() {
					}.getType();
					BasicAllResponseInfo<String> responseInfo = gson.fromJson(
							t.toString(), type);
					if (responseInfo.success) {
						// 显示成功提示
						feedback_ok.setVisibility(View.VISIBLE);
						// 隐藏输入意见编辑页面
						feedback.setVisibility(View.GONE);
						et_feedback.setText("");

					} else {
						showMessage(responseInfo.msg);
						AppErrorCodeUtils.errorCode(getActivity(),
								responseInfo.code, responseInfo.msg);
					}
				} catch (Exception e) {
					// A parse failure, such as a body that is not JSON, is reported to the user
					// like a network failure.
					e.printStackTrace();
					if (isAdded()) {
						showMessage(getString(R.string.request_failure));
					}
				} finally {
					dismissMyDialog();
				}
			}
		});
	}
}
