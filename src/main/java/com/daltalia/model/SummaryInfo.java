/*
 * Holds one retail order item as a flat text record. It has ids for the order, item, store, user,
 * product, platform product, brand and locality, and coded unit, level and pack values with their
 * display names. It also keeps price, adjusted price, subtotal, deducted money with its cause and
 * deductMoneyWhereToGo, booked pieces with their count and weight, audit fields, and a free value
 * field.
 */
package com.daltalia.model;

public class SummaryInfo {
	public 	String retailOrderId;
	public 	String saleUnit;
	public 	String tuneupPrice;
	public 	String remark;
	public 	String supplyStoreId;
	/**
	 * deductWeight, deductSallerProductMoney and its cause are separate text fields; no code here
	 * relates them to subtotal or price.
	 */
	public 	String deductWeight;
	public 	String pack;
	public 	String deductSallerProductMoneyCause;
	public 	String updatedBy;
	public 	String supplyUserId;
	public 	String propertyValues;
	public 	String level;
	public 	String supplyPlatformProductId;
	public 	String descriptive;
	public 	String bookPiece;
	public 	String updatedTime;
	public 	String deductSallerProductMoney;
	public 	String retailOrderItemId;
	public 	String supplyProductBrandId;
	public 	String createdTime;
	public 	String saleUnitName;
	public 	String subtotal;
	public 	String deductMoneyWhereToGo;
	public 	String supplyProductLocalityId;
	public 	String price;
	public 	String createdBy;
	/**
	 * bookPieceCount is a text field of its own beside bookPiece; nothing in this class keeps the
	 * two consistent.
	 */
	public 	String bookPieceCount;
	public 	String supplyProductId;
	public 	String productImg;
	public 	String localityName;
	public 	String levelName;
	public 	String productNumber;
	public 	String brandName;
	public 	String bookWeight;
	public 	String unitWeight;
	public 	String special;
	public 	String packName;
	public String productName;
	public String value;

	@Override
	public String toString() {
		// Lists all 39 fields in declaration order, each as name=value, and a null field prints as
		// null.
		return "SummaryInfo [retailOrderId=" + retailOrderId + ", saleUnit=" + saleUnit + ", tuneupPrice="
				+ tuneupPrice + ", remark=" + remark + ", supplyStoreId=" + supplyStoreId + ", deductWeight="
				+ deductWeight + ", pack=" + pack + ", deductSallerProductMoneyCause="
				+ deductSallerProductMoneyCause + ", updatedBy=" + updatedBy + ", supplyUserId=" + supplyUserId
				+ ", propertyValues=" + propertyValues + ", level=" + level + ", supplyPlatformProductId="
				+ supplyPlatformProductId + ", descriptive=" + descriptive + ", bookPiece=" + bookPiece
				+ ", updatedTime=" + updatedTime + ", deductSallerProductMoney=" + deductSallerProductMoney
				+ ", retailOrderItemId=" + retailOrderItemId + ", supplyProductBrandId=" + supplyProductBrandId
				+ ", createdTime=" + createdTime + ", saleUnitName=" + saleUnitName + ", subtotal=" + subtotal
				+ ", deductMoneyWhereToGo=" + deductMoneyWhereToGo + ", supplyProductLocalityId="
				+ supplyProductLocalityId + ", price=" + price + ", createdBy=" + createdBy + ", bookPieceCount="
				+ bookPieceCount + ", supplyProductId=" + supplyProductId + ", productImg=" + productImg
				+ ", localityName=" + localityName + ", levelName=" + levelName + ", productNumber=" + productNumber
				+ ", brandName=" + brandName + ", bookWeight=" + bookWeight + ", unitWeight=" + unitWeight + ", special="
				+ special + ", packName=" + packName + ", productName=" + productName + ", value=" + value + "]";
	}
	
	
	
}
