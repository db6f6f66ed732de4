/*
 * Dialog-styled activity that downloads and installs an app update. Back is blocked and outside
 * touches are ignored, so the only action is the update button. startUpdate hides the text, shows
 * the progress views, and starts DownloadTasker writing into the external cache, with this
 * activity receiving the callbacks. onUpdate turns bytes into a percentage, onSuccess hands the
 * file to the installer, and onFailure shows the button again so the user can retry.
 */
package com.daltalia.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltalia.utils.Tool;
import com.cynovio.internal.DownloadListener;
import com.cynovio.internal.download.DownloadTasker;
import com.cynovio.utils.LogUtil;
import com.cynovio.utils.ToastUtil;

public class VersionUpdateDialogActivity extends Activity implements View.OnClickListener, DownloadListener {
	private static final String TAG = "VersionUpdateDialog";
	/**
	 * A maximum of 100 lets the computed percentage go straight into the bar.
	 */
	private static final int BAR_MAX = 100;
	private TextView mTitleTv, mMsgTv, mUpdateTv, mPercentTv;
	private ProgressBar mProgressBar;
	private String downLoadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update_dialog_layout);
		getWindow().setGravity(Gravity.CENTER);
		// Full screen width and content height, centred, so the activity looks like a dialog.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击外部无法取消Dialog
		setFinishOnTouchOutside(false);
		// 得到下载地址
		downLoadUrl = getIntent().getStringExtra("downLoadUrl");
		mTitleTv = (TextView) findViewById(R.id.vudl_title_tv);
		mMsgTv = (TextView) findViewById(R.id.vudl_msg_tv);
		
		mUpdateTv = (TextView) findViewById(R.id.vudl_update_btv);
		mUpdateTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 更新
		case R.id.vudl_update_btv:
			startUpdate();
			break;
		}
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for back, which consumes it so the activity stays open. Other keys return
		// false without reaching the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
	
	
	/**
	 * 开始更新
	 */
	private void startUpdate() {
		// 文本改变
		mTitleTv.setText("正在更新");
		mMsgTv.setVisibility(View.GONE);
		mUpdateTv.setVisibility(View.GONE);
		// 自定义进度栏显示
		findViewById(R.id.version_update_bar_vs).setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar) findViewById(R.id.vudl_progress_bar_pb);
		mPercentTv = (TextView) findViewById(R.id.vudl_percent_tv);
		mProgressBar.setMax(BAR_MAX);
		// Restarted at 0 so a retry after a failure starts from an empty bar.
		mProgressBar.setProgress(0);
		// 网络请求下载文件
		String path = getExternalCacheDir().getAbsolutePath();
		// Passes the URL, the target directory and this listener; the callbacks below report
		// progress and the result.
		DownloadTasker.getInstance(downLoadUrl, path, this);
	}
	
	// --------------------- Download Listener -------------------------------

	@Override
	public void onPrepare(String url) {
		LogUtil.d(TAG, "下载地址 : " + url);
	}

	@Override
	public void onStart(int totleSize) {
		LogUtil.d(TAG, "开始下载, 文件大小 : " + totleSize);
	}

	@Override
	public void onUpdate(int totleSize, int current) {
		// 更新进度栏
		int percent = (int) ((((double)current/(double)totleSize)*100));
		mProgressBar.setProgress(percent);
		mPercentTv.setText("更新至" + percent + "%");
		LogUtil.d(TAG, "" + percent);
	}

	@Override
	public void onSuccess(int totleSize, String filePath) {
		ToastUtil.shortToast(VersionUpdateDialogActivity.this, "下载成功");
		// 跳转安装
		Tool.instatllApk(VersionUpdateDialogActivity.this, filePath);
		
	}

	@Override
	public void onFailure(Throwable t, int responseCode) {
		ToastUtil.shortToast(VersionUpdateDialogActivity.this, "下载失败");
		// Only the button reappears, and the title and bar stay as they were. Tapping the button
		// runs startUpdate again.
		mUpdateTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFinish() {
	}
	
}
