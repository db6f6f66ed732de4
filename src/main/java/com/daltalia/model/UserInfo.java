/*
 * Holds a user's token, user id and username, store status and auth status with their messages,
 * and the update fields also found in UpdateVersion.
 */
package com.daltalia.model;

public class UserInfo {

	public String storeStatus; // 1未认证 2 申请中 3申请通过 4申请拒绝 0 没记录
	public String auditMessage;
	public String supplyUserId;
	public String token;
	public String username;
    public String version;
	public String updateUrl;
	public String forceUpdate;
	public String upgradeInfo;
	public String versionID;
	public String authStatus;//验证状态
	/**
	 * Starts with a fixed notice text, which stays in place until something assigns a new value.
	 */
	public String authMessage = "根据平台的业务发展，" +
			"从5月29日起，用户需进行实名认证";

	@Override
	public String toString() {
		return "UserInfo [storeStatus=" + storeStatus + ", auditMessage=" + auditMessage + ", supplyUserId="
				+ supplyUserId + ", token=" + token + ", username=" + username + "]";
	}

}
