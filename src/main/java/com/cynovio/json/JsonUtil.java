/*
 * Loads JSON from a POST endpoint and keeps a disk cache named by an MD5 digest of URL plus
 * request values. loadData hands any cached text to the callback, then getNetData posts on a pool
 * thread and relays the outcome through a Handler. There the callback decides whether saveData
 * writes the text back. setCacheDir must run first, because every cache path resolves against the
 * shared static directory.
 */
package com.cynovio.json;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynovio.encryption.MD5;
import com.cynovio.internal.HttpUtil;
import com.cynovio.thread.ThreadPoolUtils;
import com.cynovio.utils.AppUtil;
import com.cynovio.utils.FileUtil;
import com.cynovio.utils.LogUtil;

import java.io.File;

public class JsonUtil {

	/**
	 * Null until setCacheDir runs; every cache file path is built under it.
	 */
	private static File mCacheDir;
	private static final int succeedWhat = 0xFFFFF;
	private static final int failureWhat = 0xEEEEE;

	public static File getmCacheDir() {
		return mCacheDir;
	}

	public static void setCacheDir(Context context) {
		mCacheDir = new File(context.getCacheDir(), "json");
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
	}

	/**
	 * Cached text reaches the callback synchronously with network=false, and its return value is
	 * ignored. The network fetch still starts and may call succeed again. Returns the cached text
	 * or null.
	 */
	public static String loadData(final String url, final String key, final String values, final JsonCallback callback) {
		String data = getLocalData(url, values);
		if (!TextUtils.isEmpty(data)) {
			callback.succeed(data, false);
		}
		getNetData(url, key, values, callback);
		return data;
	}

	public static String getLocalData(final String url, final String values) {
		LogUtil.other("本地JSON, URL = " + url);
		String fileName = genCacheFileName(url, values);
		File file = new File(mCacheDir, fileName);
		if (file.exists() && file.length() > 0) {
			byte[] data = FileUtil.readFile(file);
			if (data != null) {
				return new String(data);
			}
		}
		return null;
	}

	public static void getNetData(final String url, final String key, final String values, final JsonCallback callback) {
		// The codes succeedWhat and failureWhat carry the downloaded string or the Throwable from
		// the worker thread.
		final Handler handler = AppUtil.getHandler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (msg.what == succeedWhat) {
					LogUtil.other("获取JSON成功更新UI, JSON, URL = " + url);
					boolean isSave = callback.succeed((String) msg.obj, true);
					if (isSave) {
						saveData((String) msg.obj, url, values);
					}
				} else if (msg.what == failureWhat) {
					callback.failure((Throwable) msg.obj);
				}
				// Returning false lets the Handler's own handleMessage also receive the message.
				return false;
			}
		});

		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				LogUtil.other("网络JSON, URL = " + url);
				try {
					byte[] bs = HttpUtil.post(url, key, values);
					if (bs != null && bs.length > 0) {
						String data = new String(bs);
						File cFile = getCacheFile(url, values);
						// When the cache file already holds identical text, no message is sent, so
						// the callback gets neither succeed nor failure.
						if (cFile == null || !FileUtil.compareFileAndString(cFile, data)) { // 不相同，再通知UI更新
							handler.sendMessage(handler.obtainMessage(succeedWhat, data));
						}
					} else {
						// A null or empty body becomes a failure through the catch below.
						throw new NullPointerException("没有数据, URL = " + url);
					}
				} catch (Throwable th) {
					th.printStackTrace();
					handler.sendMessage(handler.obtainMessage(failureWhat, th));
				}
			}
		});
	}

	public static boolean saveData(Object object, String url, String values) {
		String data = (String) object;
		if (!TextUtils.isEmpty(data)) { // 保存JSON
			LogUtil.other("保存JSON, URL = " + url);
			FileUtil.byteOutFile(data.getBytes(), new File(mCacheDir, genCacheFileName(url, values)));
		}
		return true;
	}

	/**
	 * For url "a" and values "b" the digest is taken of "ab"; null values use the URL alone.
	 */
	public static String genCacheFileName(String url, String values) {
		return MD5.getMessageDigest(values != null ? url + values : url);
	}

	public static File getCacheFile(String fileName) {
		File file = new File(mCacheDir, fileName);
		if (!file.exists() || !file.isFile()) {
			file = null;
		}
		return file;
	}

	/**
	 * Null when the file is missing or is not a regular file.
	 */
	public static File getCacheFile(String url, String values) {
		File file = new File(mCacheDir, genCacheFileName(url, values));
		if (!file.exists() || !file.isFile()) {
			file = null;
		}
		return file;
	}

}
