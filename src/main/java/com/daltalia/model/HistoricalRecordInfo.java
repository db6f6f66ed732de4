/*
 * Holds three strings, uid, number and content, with a toString listing them.
 */
package com.daltalia.model;

public class HistoricalRecordInfo {
	public String uid;
	public String number;
	public String content;
	@Override
	public String toString() {
		return "HistoricalRecordInfo [uid=" + uid + ", number=" + number
				+ ", content=" + content + "]";
	}

}
