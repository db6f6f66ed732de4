/*
 * Each start schedules a repeating wakeup alarm that broadcasts to AlarmReceiver every 3000 ms,
 * beginning now; AlarmReceiver starts this service again, closing the loop.
 */
package com.daltalia.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class MyService extends Service {


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 启动AlarmReceiver
		Intent i= new Intent(this, AlarmReceiver.class);
		i.setAction("repeating");

		// Request code 0 and an equal intent give the same PendingIntent on each start, so
		// setRepeating replaces the earlier alarm instead of adding another.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 每3秒通过PendingIntent发送广播
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 3000, sender);
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
