/*
 * Shows a titled page whose body is a WebView filled from an HTML file bundled with the app, found
 * by id in the layout that initViews inflates.
 */
package com.daltalia.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;

public class AboutFragment extends BaseTitleFragment {
	private WebView wv_content;


	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_about_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		titleView.setTitleText(getString(R.string.setting_about_hn));
		wv_content = (WebView) findView(R.id.wv_content);
		String path = "file:///android_asset/about.html";
		wv_content.loadUrl(path);
	}

}
