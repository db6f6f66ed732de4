/*
 * Shared string keys for user, token and response fields, plus the codes "1" to "3" named
 * infoReviewing, auditFailure and lock.
 */
package com.daltalia.constant;

public interface UserConstant {
	public static final String user = "user", token = "token", status = "status",
			msg = "msg", obj = "obj";
	public static final String errorCode = "errorCode", success = "success", infoReviewing = "1",
			auditFailure = "2", lock = "3",errorType="errorType",errorTitle="errorTitle";
}
