/*
 * Message row of eight strings; uid, msgid, createTime, title, content, msgType and orderFormId
 * match the key strings in DBInfo, and toString prints all eight.
 */
package com.daltalia.model;

public class MessageTableInfo {
	
	public String uid;
	public String msgid;
	public String createTime;
	public String title;
	public String content;
	public String msgType;
	public String extrasParameter;
	public String orderFormId;
	

	@Override
	public String toString() {
		return "MessageTableInfo [uid=" + uid + ", msgid=" + msgid
				+ ", createTime=" + createTime + ", title=" + title
				+ ", content=" + content + ", msgType=" + msgType
				+ ", extrasParameter=" + extrasParameter + ", orderFormId="
				+ orderFormId + "]";
	}

	
	
}
