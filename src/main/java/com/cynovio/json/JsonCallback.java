/*
 * Callback for a JSON load; succeed's return value decides whether the text is cached.
 */
package com.cynovio.json;

public interface JsonCallback {
	
	/** 成功, true:保存到本地, false:不保存到本地 */
	public abstract boolean succeed(String result, boolean network);

	/** 失败 */
	public abstract void failure(Throwable th);
	
}
