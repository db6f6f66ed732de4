/*
 * Static helpers that turn null or empty strings into defaults, and optionally reshape non-empty
 * input by replacing commas or removing hyphens.
 */
package com.daltalia.utils;

import android.text.TextUtils;

public class MyTextUtils {
	/**
	 *  null 或"" 对应 ""
	 */
	public static String getString(String content) {
		if (content == null || TextUtils.isEmpty(content)) {
			content = "";
		}
		return content;
	}
	/**
	 *  null 或"" 对应 defaultValue
	 */
	public static String getString(String content, String defaultValue) {
		if (content == null || TextUtils.isEmpty(content)) {
			content = defaultValue;
		}
		return content;
	} 
	
	
	/**
	 * Every comma becomes a slash, e.g. "a,b,c" gives "a/b/c"; null or empty gives "".
	 */
	public static String getReplaceString(String content) {
		if (TextUtils.isEmpty(content)) {
			content = "";
		} else {
			content = content.replace(",", "/");
		}
		return content;
	}

	public static String getStringZero(String content) {
		if (content == null || TextUtils.isEmpty(content)) {
			content = "0";
		}
		return content;
	}
	

	/**
	 * replaceAll treats "-" as a regex matching each hyphen, so "1-2-3" gives "123"; null or empty
	 * gives "0".
	 */
	public static String getStringZeros(String content) {
		if (content == null || TextUtils.isEmpty(content)) {
			content = "0";
		} else {
			content = content.replaceAll("-", "");
		}
		return content;
	}

}
