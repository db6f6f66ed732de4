/*
 * Records one weight entry for a retail order item. It holds the order id, item id and
 * weight-record id, the product number and code, weight and deductWeight as text, a remark, and
 * who created or updated the entry and when.
 */
package com.daltalia.model;

public class SingletonInfo{
	public String retailOrderId;
	public String productNumber;
	public String retailOrderItemId;
	public String weight;
	public String createdBy;
	public String remark;
	public String productCode;
	public String createdTime;
	public String retailOrderItemWeightId;
	public String deductWeight;
	public String updatedTime;
	public String updatedBy;
	
	@Override
	public String toString() {
		return "SingletonInfo [retailOrderId=" + retailOrderId + ", productNumber=" + productNumber
				+ ", retailOrderItemId=" + retailOrderItemId + ", weight=" + weight + ", createdBy=" + createdBy
				+ ", remark=" + remark + ", productCode=" + productCode + ", createdTime=" + createdTime
				+ ", retailOrderItemWeightId=" + retailOrderItemWeightId + ", deductWeight=" + deductWeight
				+ ", updatedTime=" + updatedTime + ", updatedBy=" + updatedBy + "]";
	}
}
