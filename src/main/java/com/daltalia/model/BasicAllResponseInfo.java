package com.daltalia.model;

/**
 * Generic response wrapper: the same fields as AllResponseInfo, with obj typed for the parser.
 */
public class BasicAllResponseInfo<T> {

	public String errorType;
	public String errorTitle;

	public String code;
	public String msg;
	public T obj;
	public boolean success;

	@Override
	public String toString() {
		return "BasicAllResponseInfo [code=" + code + ", msg=" + msg + ", obj="
				+ obj + ", success=" + success + ", errorType=" + errorType
				+ ", errorTitle=" + errorTitle + "]";
	}
}
