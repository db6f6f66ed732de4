/*
 * Static string constants: each holds its own field name as text, except COLUMN_ID, which holds
 * "_id".
 */
package com.daltalia.model;

public class DBInfo {

public static String COLUMN_ID = "_id";
public static String uid = "uid";
public static String msgid = "msgid";
public static String createTime = "createTime";
public static String title = "title";
public static String content = "content";
public static String msgType = "msgType";
public static String sendType = "sendType";
public static String readStatus = "readStatus";
public static String orderFormId = "orderFormId";
@Override
public String toString() {
	// Prints only static values, so every instance gives the same text, and COLUMN_ID is left out.
	return "DBInfo [uid=" + uid + ", msgid=" + msgid + ", createTime="
			+ createTime + ", title=" + title + ", content=" + content
			+ ", msgType=" + msgType + ", sendType=" + sendType
			+ ", readStatus=" + readStatus + ", orderFormId=" + orderFormId
			+ "]";
}

	
	
}
