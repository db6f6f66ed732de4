/*
 * React Native screen for platform services from which native pages can be opened by broadcast.
 * onCreate registers a receiver that accepts only senders holding the JPUSH_MESSAGE permission.
 * The receiver reads a serialized map from the intent and opens PrintLabelActivity or
 * RechargeActivity according to its page entry. The receiver is unregistered in onDestroy.
 */
package com.daltalia.main.platformservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.daltalia.main.BaseReactActivity;
import com.daltalia.utils.MyReactDelegate;
import com.daltalia.utils.Tool;

import java.util.Map;

public class PlatformServiceWithRNActivity extends BaseReactActivity {
	public ReactNativeReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReactNativeReceiver();
	}

	private void registerReactNativeReceiver() {
		receiver = new ReactNativeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.daltalia.PlatformService_jumpToPage");
		// Passing the permission limits delivery to broadcasters that hold it.
		registerReceiver(receiver, intentFilter, com.daltalia.main.Manifest.permission.JPUSH_MESSAGE, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips unregistering when the receiver was never created.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Returns the name of the main component registered from JavaScript. This is used to schedule
	 * rendering of the component.
	 */
	@Override
	protected String getMainComponentName() {
		return "ReactHome";
	}

	@Override
	protected ReactActivityDelegate createReactActivityDelegate() {
		// Uses the same component as getMainComponentName, with an extra page name handed to
		// MyReactDelegate.
		return new MyReactDelegate(this, getMainComponentName(), "PlatformServicePage");
	}

	public class ReactNativeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Two checks must pass: the intent action matched by the filter and an action extra
			// with the shorter value.
			if (bundle != null && "PlatformService_jumpToPage".equals(bundle.getString("action"))) {
				// Unchecked cast: a non-map info extra throws ClassCastException here, while a
				// missing one gives null, which the next line handles.
				Map<String, String> map = (Map<String, String>) bundle.getSerializable("info");
				String page = map == null ? null : map.get("page");
				// Any other page value, or none, opens nothing.
				if ("printLabel".equals(page)) {
					Tool.startOtherActivity(PlatformServiceWithRNActivity.this, PrintLabelActivity.class);
				} else if ("recharge".equals(page)) {
					Tool.startOtherActivity(PlatformServiceWithRNActivity.this, RechargeActivity.class);
				}
			}
		}
	}
}
