package com.daltalia.model;

/**
 * Response wrapper whose obj is a page of print records (parsed by fastjson).
 */
public class BaseInfo {

	public boolean success;
	public String code;
	public String msg;
	public ObjInfo obj;

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public ObjInfo getObj() {
		return obj;
	}
	public void setObj(ObjInfo obj) {
		this.obj = obj;
	}
	@Override
	public String toString() {
		return "BaseInfo [success=" + success + ", code=" + code + ", msg="
				+ msg + ", obj=" + obj + "]";
	}
}
