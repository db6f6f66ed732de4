/*
 * Memory cache of Bitmaps keyed by string, with capacity measured in bytes: sizeOf charges each
 * entry its pixel byte count, and the public constructor budgets one eighth of the VM's maximum
 * heap. addBitmapToMemoryCache is the guarded insert path that skips recycled bitmaps and keys
 * already present.
 */
package com.cynovio.bitmaploader.bitmap;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

/**
 * LruCache内存缓存
 * @name BitmapLruCache.java
 */
public class BitmapLruCache extends LruCache<String, Bitmap>{
	public BitmapLruCache() {
		// maxMemory >> 3 is one eighth of the heap limit; for example, a 64 MB limit gives
		// 8,388,608 bytes.
		this((int)(Runtime.getRuntime().maxMemory() >> 3));
	}
	/**
	 * @param maxCacheByteCount 缓存对象的最大值
	 */
	private BitmapLruCache(int maxCacheByteCount) {
		super(maxCacheByteCount);
	}

	@Override
	protected final int sizeOf(String key, Bitmap bitmap) {
		return getBitmapByteCount(bitmap);
	}
	
	public final void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if(bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// An existing entry for the key is kept rather than replaced, and this get also marks it
		// as recently used.
		if (get(key) == null) {
	        try {
	        	put(key, bitmap);
	        } catch (OutOfMemoryError e) {
	        	System.gc();
	        	e.printStackTrace();
			}
	    }
	}
	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldV, Bitmap newV) {
		synchronized (BitmapLruCache.this) {
			if(oldV != null && !oldV.isRecycled()) {
			}			
		}
	}
	/**
     * 获取bitmap占用内存的字节数
	 * @param bitmap
	 */
	@SuppressLint("NewApi")
	public final int getBitmapByteCount(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return -1;
		}
        // Before API 12 getByteCount is unavailable, so the size is row bytes times height; for
        // example, a 100x50 ARGB_8888 bitmap is 400 * 50 = 20,000 bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
