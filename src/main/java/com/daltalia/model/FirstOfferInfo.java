/*
 * Offer record with every field a public String, money and times included; toString prints all
 * eighteen fields in declaration order.
 */
package com.daltalia.model;

public class FirstOfferInfo {
	public String preferentialType;
	public String sendExplain;
	public String createdTime;
	public String remark;
	public String status;
	public String supplyStoreId;
	
	/**
	 * Shares many field names with CouponsListItemInfo (achieve, achieveType, effectTime, dueTime,
	 * usableRange, money), but the two are unrelated types, so values must be copied field by
	 * field.
	 */
	public String supplyAutoPreferentialId;
	public String achieve;
	public String effectTime;
	public String type;
	public String achieveType;
	public String updatedBy;
	public String dueTime;
	public String usableRange;
	public String createdBy;
	public String name;
	public String money;
	public String updatedTime;
	
	@Override
	public String toString() {
		return "FirstOfferInfo [preferentialType=" + preferentialType
				+ ", sendExplain=" + sendExplain + ", createdTime=" + createdTime
				+ ", remark=" + remark + ", status=" + status
				+ ", supplyStoreId=" + supplyStoreId
				+ ", supplyAutoPreferentialId=" + supplyAutoPreferentialId
				+ ", achieve=" + achieve + ", effectTime=" + effectTime
				+ ", type=" + type + ", achieveType=" + achieveType
				+ ", updatedBy=" + updatedBy + ", dueTime=" + dueTime
				+ ", usableRange=" + usableRange + ", createdBy=" + createdBy
				+ ", name=" + name + ", money=" + money + ", updatedTime="
				+ updatedTime + "]";
	}
	
	
	
}
