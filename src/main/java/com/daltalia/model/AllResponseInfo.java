/*
 * Generic response envelope: obj is untyped, so callers must cast it to use it, and toString
 * relies on obj's own toString.
 */
package com.daltalia.model;

public class AllResponseInfo {

	public String errorType;
	public String errorTitle;
	
	public String code;
	public String msg;
	public Object obj;
	public boolean success;
	@Override
	public String toString() {
		return "AllResponseInfo [code=" + code + ", msg=" + msg + ", obj="
				+ obj + ", success=" + success + ", errorType=" + errorType
				+ ", errorTitle=" + errorTitle + "]";
	}
	
	
		
}
