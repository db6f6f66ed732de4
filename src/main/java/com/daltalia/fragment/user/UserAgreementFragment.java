/*
 * Shows the user agreement. It sets the title bar text and back behaviour, then loads an HTML page
 * bundled in the app's assets into a WebView, so no network request is involved.
 */
package com.daltalia.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.daltalia.combination.TitleView;
import com.daltalia.fragment.other.MyBaseFragment;
import com.daltalia.main.R;

/**
 * 用户协议
 */

public class UserAgreementFragment extends MyBaseFragment {
	private TitleView titleView;
	private WebView wv_content;
	@Override
	public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_agreement_layout, null);
	}
	@Override
	public void initData(Bundle savedInstanceState, View... view) {
		titleView = (TitleView)findView(R.id.titleView);
		titleView.setTitleText(getString(R.string.user_agreement));
		titleView.setBackFinishOrPopBack(false, activity);
		
		wv_content = (WebView)findView(R.id.wv_content);
		String url = "file:///android_asset/user_agreement.html";
		wv_content.loadUrl(url);
	}

}
