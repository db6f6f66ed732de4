/*
 * Plain holder for a user's store record: user and store status, audit message, owner and bank
 * details, and quota limits with their validity window, all kept as strings. It has no logic
 * beyond toString.
 */
package com.daltalia.model;

/**
 * 店铺信息
 *
 */
public class UserStoreInfo {
	public String status; // 用户的状态
	public String storeStatus; // 店铺的状态
	public String supplyUserId;
	public String supplyStoreId;
	public String name;
	public String username;
	public String token;
	public String idCard;
	public String accountNo;
	public String top;
	public String subBranch;
	public String open;
	public String owner;
	public String auditMessage; // 审核信息
	public String isBookType; // 是否是预约型

	/**
	 * quota and usedQuota are strings, so any remaining-credit arithmetic needs the caller to
	 * parse them first.
	 */
	public String quota; // 账户额度
	public String usedQuota; // 已发生额度
	public String quotaType;

	public String startTime;// 额度周期有效开始时间

	public String endTime; // 额度周期有效结束时间

	public String phone;

	public String balance; // 用户余额

	/**
	 * Prints the fields in declaration order, except phone, which is not included in the output.
	 */
	@Override
	public String toString() {
		return "UserStoreInfo{" + "status='" + status
				+ '\'' + ", storeStatus='" + storeStatus
				+ '\'' + ", supplyUserId='" + supplyUserId
				+ '\'' + ", supplyStoreId='" + supplyStoreId
				+ '\'' + ", name='" + name
				+ '\'' + ", username='" + username
				+ '\'' + ", token='" + token
				+ '\'' + ", idCard='" + idCard
				+ '\'' + ", accountNo='" + accountNo
				+ '\'' + ", top='" + top
				+ '\'' + ", subBranch='" + subBranch
				+ '\'' + ", open='" + open
				+ '\'' + ", owner='" + owner
				+ '\'' + ", auditMessage='" + auditMessage
				+ '\'' + ", isBookType='" + isBookType
				+ '\'' + ", quota='" + quota
				+ '\'' + ", usedQuota='" + usedQuota
				+ '\'' + ", quotaType='" + quotaType
				+ '\'' + ", startTime='" + startTime
				+ '\'' + ", endTime='" + endTime
				+ '\'' + ", balance='" + balance
				+ '\'' + '}';
	}
}
