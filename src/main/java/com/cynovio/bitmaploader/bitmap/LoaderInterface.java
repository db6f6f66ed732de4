/*
 * Contract for an image loader: it exposes its memory and disk caches, manages the disk cache for
 * downloaded images (open, flush, close), cancels pending loads, and loads an image url into a
 * View given a loadingBitmap, optionally with a fadeInBitmap flag.
 */
package com.cynovio.bitmaploader.bitmap;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;

public interface LoaderInterface {
	/**
	 * 对于那些不可见的View则取消该View所对应加载图片的任务
	 */
	public void cancelAllTasks();
	
	/**
	 * 获取内存缓存
	 * @return
	 */
	public BitmapLruCache getBitmapLruCache();
	
	/**
	 * 获取Http磁盘缓存
	 * @return
	 */
	public BitmapDiskLruCache getBitmapDiskLruCache();
	
	/**
	 * 打开Http请求获取图片的磁盘缓存
	 * @param httpCacheDir Http请求获取到图片的缓存文件夹目录
	 * @param maxCacheByteCount 对于Http请求获取图片的磁盘缓存的阈值，超出阈值则删除LRU日志中最近最少使用的图片
	 */
	public void openHttpCache(File httpCacheDir, int maxCacheByteCount);
	
	/**
	 * 关闭Http请求获取图片的磁盘缓存
	 */
	public void closeHttpCache();
	
	/**
	 * 将内存中的Http缓存日志同步到日志文件中（journal文件）
	 */
	public void flushDiskCache();
	
	public void loaderBitmap(View view, String imageUrl, Bitmap loadingBitmap);
	
	public void loaderBitmap(View view, String imageUrl, Bitmap loadingBitmap, boolean fadeInBitmap);
}
