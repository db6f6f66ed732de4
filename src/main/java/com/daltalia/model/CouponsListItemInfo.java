/*
 * Coupon record made entirely of public String fields, money and all times included, so numbers
 * and dates stay as received text until a caller parses them; toString prints every field except
 * usedTime.
 */
package com.daltalia.model;

import java.io.Serializable;

public class CouponsListItemInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable across compatible class changes;
	 * changing it makes older copies fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Several codes come with a matching Desc field (rangeType, senderType, achieveType, type,
	 * used, sendExplain, usableRange); nothing here keeps each pair consistent.
	 */
	public String rangeType;
	public String retailStoreName;
	public String remark;
	public String senderType;
	public String achieve;
	public String effectTime;
	public String achieveType;
	public String type;
	public String used;
	public String retailUserId;
	public String updatedBy;
	public String usedDesc;
	public String dueTime;
	public String sendExplainDesc;
	public String name;
	/**
	 * Money as a String: compare or sum only after parsing, since text order differs from numeric
	 * order, e.g. "10" sorts before "9".
	 */
	public String money;
	public String updatedTime;
	public String sendExplain;
	public String createdTime;
	public String achieveTypeDesc;
	public String retailPreferentialId;
	public String senderId;
	public String code;
	public String typeDesc;
	public String usableRange;
	public String usableRangeDesc;
	public String createdBy;
	public String senderTypeDesc;
	public String rangeTypeDesc;
	public String usedTime;
	
	

	@Override
	public String toString() {
		return "CouponsListItemInfo [rangeType=" + rangeType
				+ ", retailStoreName=" + retailStoreName + ", remark=" + remark
				+ ", senderType=" + senderType + ", achieve=" + achieve
				+ ", effectTime=" + effectTime + ", achieveType=" + achieveType
				+ ", type=" + type + ", used=" + used + ", retailUserId="
				+ retailUserId + ", updatedBy=" + updatedBy + ", usedDesc="
				+ usedDesc + ", dueTime=" + dueTime + ", sendExplainDesc="
				+ sendExplainDesc + ", name=" + name + ", money=" + money
				+ ", updatedTime=" + updatedTime + ", sendExplain="
				+ sendExplain + ", createdTime=" + createdTime
				+ ", achieveTypeDesc=" + achieveTypeDesc
				+ ", retailPreferentialId=" + retailPreferentialId
				+ ", senderId=" + senderId + ", code=" + code + ", typeDesc="
				+ typeDesc + ", usableRange=" + usableRange
				+ ", usableRangeDesc=" + usableRangeDesc + ", createdBy="
				+ createdBy + ", senderTypeDesc=" + senderTypeDesc
				+ ", rangeTypeDesc=" + rangeTypeDesc + "]";
	}

	
	
	
	
}
