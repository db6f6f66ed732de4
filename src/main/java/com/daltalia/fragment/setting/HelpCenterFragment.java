/*
 * Shows the help page by loading a fixed web address into a WebView under a titled header.
 */
package com.daltalia.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;

/**
 *
 * @ClassName: HelpCenterFragment
 * @Description:帮助中心
 */
public class HelpCenterFragment extends BaseTitleFragment {

	/** 帮助中心内容 */
	private WebView wv_content;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_help_center_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		titleView.setTitleText(getString(R.string.setting_help_center));
		wv_content = (WebView) findView(R.id.wv_content);
		String path = "http://api.example/help/supply_help.html";
		// Loaded fresh each time loadData runs, with default WebView settings, in which JavaScript
		// is off.
		wv_content.loadUrl(path);
	}

}
