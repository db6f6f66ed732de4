/*
 * String helpers: file extension extraction and coloured HTML text built from font tags.
 */
package com.cynovio.utils;

import android.text.Html;

public class StringUtils {


	/**
	 * Returns the text after the last dot, so "a.tar.gz" gives "gz"; with no dot, index -1 + 1 = 0
	 * returns the whole name.
	 */
	public static String getExtensionName(String filename) {
		return filename.substring(filename.lastIndexOf(".") + 1);
	}
	
    /**
     * color is hex without '#'. Zero hints give only coloured text; one hint adds black text
     * before it; two add black text before and after. A null array or more than two hints returns
     * null.
     */
    public static CharSequence getHtmlStr(String color, String coloursText, String... hintText) {
        if(hintText != null && hintText.length == 0) {
            return Html.fromHtml("<font color='#"+color+"'>"+coloursText+"</font>");
        } else if(hintText != null && hintText.length == 1) {
            return Html.fromHtml("<font color='#000000'>"+hintText[0]+"</font><font color='#"+color+"'>"+coloursText+"</font>");
        } else if(hintText != null && hintText.length == 2) {
            return Html.fromHtml("<font color='#000000'>"+hintText[0]+"</font><font color='#"+color+"'>"+coloursText+"</font><font color='#000000'>"+hintText[1]+"</font>");
        }
        return null;
    }


}
