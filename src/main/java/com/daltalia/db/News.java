package com.daltalia.db;

import org.litepal.crud.DataSupport;

/**
 * LitePal row recording the read state of a pushed message: status -1 hidden, 0 unread, 1 read.
 */
public class News extends DataSupport {

	private int messageId;
	private int status;

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
