/*
 * Shows short, centered toasts built from a custom layout. One static Toast is reused across calls
 * until close discards it, and each call inflates a fresh view for the new message.
 */
package com.daltalia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.daltalia.main.R;
import com.daltalia.myview.AlignTextView;

public class ToastUtils {

	// Toast
	private static Toast mToast;

	@SuppressLint("InflateParams")
	public static void showShortToast(final Context context, final String message) {

		// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
		LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_toast, null);

		AlignTextView toastView = (AlignTextView) view
				.findViewById(R.id.toast_message);
		// The message is parsed as HTML, so tags such as <br> format the text.
		toastView.setText(Html.fromHtml(message));

		if (mToast == null) {
			mToast = new Toast(context.getApplicationContext());
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);// 设置居中
			// 从xml文件解析出来VIEW并添加到TOAST中
			mToast.setView(view);
		} else {
			// An existing Toast keeps its earlier duration and gravity; only the view is swapped.
			mToast.setView(view);
		}
		mToast.show();
	}

	public static void close() {
		if (mToast != null) {
			mToast.cancel();
			// Cleared so the next showShortToast builds a new Toast.
			mToast = null;
		}
	}

}
