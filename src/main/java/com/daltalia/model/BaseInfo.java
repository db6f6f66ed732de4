package com.daltalia.model;

/**
 * Response wrapper whose obj is a page of print records (parsed by fastjson).
 */
public class BaseInfo {

	public boolean success;
	public String code;
	public String msg;
	public ObjInfo obj;

	public ObjInfo getObj() {
		return obj;
	}
}
