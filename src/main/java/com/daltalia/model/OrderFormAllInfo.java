/*
 * Response envelope whose obj is a single OrderFormBigInfo, so the order arrives already typed;
 * toString includes obj's own text.
 */
package com.daltalia.model;

public class OrderFormAllInfo {

	public String errorType;
	public String errorCode;
	public String errorTitle;
	public String msg;
	public OrderFormBigInfo obj;
	public boolean success;
	@Override
	public String toString() {
		return "AllResponseInfo [errorType=" + errorType + ", errorCode="
				+ errorCode + ", errorTitle=" + errorTitle + ", msg=" + msg
				+ ", obj=" + obj + ", success=" + success + "]";
	}
	
	
		
}
