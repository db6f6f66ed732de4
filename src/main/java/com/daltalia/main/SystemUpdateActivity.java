/*
 * Maintenance notice screen that shows the end time from the "time" extra. Pressing back or
 * tapping tv_eit calls MyJPushReceiver.onDestroy and finishes every activity through
 * ActivityCollector.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.daltalia.receiver.MyJPushReceiver;
import com.daltalia.utils.UiUtils;
import com.cynovio.base.ActivityCollector;
import com.cynovio.base.BaseFragmentActivity;

public class SystemUpdateActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView text;
	private TextView tv_eit;

	@Override
	public View initView(Bundle savedInstanceState) {
		UiUtils.setWindowStatusBarColor(this, R.color.title_bg);
		return View.inflate(this, R.layout.system_update, null);
	}

	@Override
	public void initData(Bundle savedInstanceState, View... view) {
		text = (TextView) findView(R.id.text);
		tv_eit = (TextView) findView(R.id.tv_eit);
		tv_eit.setOnClickListener(this);
		//取时间
		String time = getIntent().getStringExtra("time");
		// For example, a time of "22:00" shows as "维护时间至22:00结束".
		text.setText("维护时间至" + time + "结束");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				MyJPushReceiver.onDestroy();
				ActivityCollector.finishAllActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns false after finishing all activities, so the back event is reported as not
			// consumed.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			MyJPushReceiver.onDestroy();
			ActivityCollector.finishAllActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
