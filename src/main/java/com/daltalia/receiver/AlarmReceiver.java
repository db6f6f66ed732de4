/*
 * On each broadcast it starts MyService, and when JPush reports push as stopped while the app
 * instance and its userInfo exist, it resumes push. MyService schedules this receiver every 3
 * seconds, so the two keep restarting each other.
 */
package com.daltalia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.daltalia.app.MyApp;
import com.daltalia.model.UserInfo;

/**
 * 定时重启服务，在进程被杀时，保证不被长期杀死
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static final String ACTION_TEST_ALARM = "example.intent.action.TEST_ALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 启动service
		Intent it = new Intent(context, MyService.class);
		context.startService(it);

		// 检查是否停止推送,重新开启推送
		boolean pushStopped = JPushInterface.isPushStopped(context);
		if (pushStopped) {
			// 已经停止推送
			MyApp myApp = MyApp.getInstance();
			// Without the app instance there is no user to check, so push stays stopped.
			if (myApp == null) {
				return;
			}
			UserInfo mUserInfo = myApp.userInfo;
			// 是否为有效信息
			if (mUserInfo != null) {
				boolean am = JPushInterface.isPushStopped(myApp);
				if (am) {
					// 重新开启推送
					JPushInterface.resumePush(context);
				}
			}
		}
	}
}
