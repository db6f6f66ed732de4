package com.cynovio.internal;

/**
 * Callbacks for one download's stages; onFailure carries the thrown error and a code.
 */
public interface DownloadListener {

	/** 下载预执行 */
	public void onPrepare(String url);
	/** 下载开始 */
	public void onStart(int contentLength);
	/** 下载实时更新: 文件总大小 (-1 if unknown), 已下载大小 */
	public void onUpdate(int totalSize, int downloadSize);
	/** 下载成功 */
	public void onSuccess(int downloadSize, String savePath);
	/** 下载失败 */
	public void onFailure(Throwable th, int errorCode);
	/** 下载结束 */
	public void onFinish();

}
