/*
 * Message record of eight public String fields, including extrasParameter and orderFormId, with
 * toString listing all of them in declaration order.
 */
package com.daltalia.model;

public class MessageInfo {

	
	public String messageId;
	public String title;
	public String content;
	public String createdTime;
	public String remark;
	public String titleType;
	public String extrasParameter;
	public String orderFormId;
	@Override
	public String toString() {
		return "MessageInfo [messageId=" + messageId + ", title=" + title
				+ ", content=" + content + ", createdTime=" + createdTime
				+ ", remark=" + remark + ", titleType=" + titleType
				+ ", extrasParameter=" + extrasParameter + ", orderFormId="
				+ orderFormId + "]";
	}
	
	
	
	
	
}
