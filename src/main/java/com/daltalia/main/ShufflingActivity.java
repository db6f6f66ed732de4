/*
 * Shows a WebView titled "详情" that loads a guide page from a fixed base URL with the "requrl"
 * extra appended. A loading dialog stays up until progress reaches 90, the page finishes, or an
 * error arrives. onDestroy clears the WebView's cache and history.
 */
package com.daltalia.main;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltalia.combination.TitleView;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.UiUtils;
import com.cynovio.base.BaseFragmentActivity;

public class ShufflingActivity extends BaseFragmentActivity{
	private TitleView titleView;
	private Dialog bufferDialog;
	private WebView webView;
	private String requrl;

	@Override
	public View initView(Bundle savedInstanceState) {
		UiUtils.setWindowStatusBarColor(this, R.color.title_bg);
		return View.inflate(this, R.layout.fragment_shuffling, null);
	}

	@Override
	public void initData(Bundle savedInstanceState, View... view) {
		// Relative path appended to the guide base URL. When it is null, nothing is loaded and no
		// dialog is shown.
		requrl = getIntent().getStringExtra("requrl");
		webView = (WebView) findView(R.id.webView);
		titleView = (TitleView) findView(R.id.titleView);
		titleView.setTitleText("详情");
		WebSettings webSetting = webView.getSettings();
		//支持JavaScript
		webSetting.setJavaScriptEnabled(true);
		//缩放操作
		webSetting.setSupportZoom(true);
		//使用内置缩放控件
		webSetting.setBuiltInZoomControls(true);
		//使用宽视口
		webSetting.setUseWideViewPort(true);
		//开启DOM storage API 功能
		webSetting.setDomStorageEnabled(true);
		//(设置不使用缓存，直接访问服务器上的所有数据)
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A 1 percent initial scale together with the wide viewport starts the page zoomed out to
		// fit its width.
		webView.setInitialScale(1);

		titleView.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (requrl != null) {
			bufferDialog = DialogManager.getBufferDialog(this, "加载中");
			bufferDialog.show();
			webView.loadUrl("http://images.example/supply/html/guide/" + requrl);
		}
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only an exact value of 90 dismisses here. Progress can skip past 90, so
				// onPageFinished and onReceivedError dismiss the dialog as well.
				if (newProgress == 90) {
					DialogManager.dismissDialog(bufferDialog);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				DialogManager.dismissDialog(bufferDialog);
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				DialogManager.dismissDialog(bufferDialog);
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	protected void onDestroy() {
		/*退出时清理webview的缓存和历史*/
		try {
			webView.clearCache(true);
			webView.clearHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
