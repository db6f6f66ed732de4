package com.cynovio.bitmaploader.bitmap;

/**
 * Cache keys: the lowercase hex MD5 of a URL (valid as a DiskLruCache key).
 */
public class MD5 {

	public static String encrypt(String content) {
		return com.cynovio.encryption.MD5.getMessageDigest(content);
	}
}
