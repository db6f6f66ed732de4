/*
 * Holds the full detail of one supply product: its ids, coded unit, level, pack and type with
 * their display names, weight, status, price, stock, image, product number, attribute pairs, and
 * price and deduction limits. Almost every value is text. saleUnitOptions is typed only as Object.
 */
package com.daltalia.model;

import java.util.ArrayList;

public class ProductDetails {
	public String stockEditType; //权限(2可以修改库存，1不可以修改库存)

	public String supplyProductId;
	public String supplyPlatformProductId;
	public String supplyStoreId;
	public String supplyProductBrandId;
	public String supplyProductLocalityId;

	/**
	 * Coded values such as saleUnit, level and pack sit beside their readable forms saleUnitName,
	 * levelName and packName.
	 */
	public String saleUnit;
	public String level;
	public String pack;
	public String unitWeight;
	public String descriptive;

	public String status;
	public String type;
	public String price;
	public String stock;
	public String productImg;
	public String productName;
	public String brandName;
	public String localityName;
	public String levelName;
	public String packName;
	public String typeName;
	public String saleUnitName;
	public String productNumber;
	public ArrayList<DetailsAttributeInfo> properties;
	/**
	 * Typed as Object, so any code that reads it must check or cast the runtime type itself.
	 */
	public Object saleUnitOptions;
    public String localProperties;
	public String cattyTopPrice;
	public String pieceBottomPrice;
	public String deductWeight;
	public String deductWeightTop;

	@Override
	public String toString() {
		return "ProductDetails [stockEditType=" + stockEditType + ", supplyProductId=" + supplyProductId
				+ ", supplyPlatformProductId=" + supplyPlatformProductId + ", supplyStoreId=" + supplyStoreId
				+ ", supplyProductBrandId=" + supplyProductBrandId + ", supplyProductLocalityId="
				+ supplyProductLocalityId + ", saleUnit=" + saleUnit + ", level=" + level + ", pack=" + pack
				+ ", unitWeight=" + unitWeight + ", descriptive=" + descriptive + ", status=" + status + ", type="
				+ type + ", price=" + price + ", stock=" + stock + ", productImg=" + productImg + ", productName="
				+ productName + ", brandName=" + brandName + ", localityName=" + localityName + ", levelName="
				+ levelName + ", packName=" + packName + ", typeName=" + typeName + ", saleUnitName=" + saleUnitName
				+ ", properties=" + properties + "]";
	}


	/**
	 * A non-static inner class holding one attribute as a name and a value; creating one needs an
	 * enclosing ProductDetails.
	 */
	public class DetailsAttributeInfo {

		public String name;
		public String value;

		@Override
		public String toString() {
			return "DetailsAttributeInfo [name=" + name + ", value=" + value + "]";
		}

	}

}
