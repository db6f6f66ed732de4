/*
 * Shows a recharge result fragment in the shared layout's content container and turns the back key
 * into a double-press exit that closes every collected activity. Pause and resume are reported to
 * the Umeng analytics agent.
 */
package com.daltalia.main.platformservice;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.daltalia.fragment.platformservice.RechargeResultFragment;
import com.daltalia.main.BaseSameLayoutFragmentActivity;
import com.daltalia.main.R;
import com.cynovio.base.ActivityCollector;
import com.umeng.analytics.MobclickAgent;

public class RechargeResultActivity extends BaseSameLayoutFragmentActivity {

	@Override
	public void initData(Bundle savedInstanceState, View... view) {
		RechargeResultFragment rechargeResultFragment=new RechargeResultFragment();
		// replace() swaps out any fragment already in main_content_fl.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, rechargeResultFragment).commit();
	}

	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;


	public void exit(){
		// Example: presses at 0 ms and 1500 ms close the app, but a press at 2500 ms shows the
		// toast again and resets the time.
		if ((System.currentTimeMillis()-exitTime) > 2000){
			Toast.makeText(RechargeResultActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			ActivityCollector.finishAllActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//关闭activity事件
		if (keyCode == KeyEvent.KEYCODE_BACK){
			exit();
			// Skipping super means back never just finishes this activity.
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}
}
