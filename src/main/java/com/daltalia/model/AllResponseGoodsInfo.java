/*
 * Response envelope whose obj is a typed list of ProductManageInfo; toString joins each field by
 * string concatenation, so a null obj prints as null.
 */
package com.daltalia.model;

import java.util.ArrayList;

public class AllResponseGoodsInfo {

	public String errorType;
	public String errorCode;
	public String errorTitle;
	public String msg;
	public ArrayList<ProductManageInfo> obj;
	public boolean success;
	@Override
	public String toString() {
		return "AllResponseInfo [errorType=" + errorType + ", errorCode="
				+ errorCode + ", errorTitle=" + errorTitle + ", msg=" + msg
				+ ", obj=" + obj + ", success=" + success + "]";
	}
	
	
	
		
}
