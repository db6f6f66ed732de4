/*
 * Serializable holder for one product under management. It keeps the product's codes and display
 * names, price and stock, the text fields stockVariable, stockReduction and stockAddend, locality
 * and brand names, price and deduction limits, and category ids and names. Three boolean flags
 * come on top: isUnit, isReferenceValue and checked.
 */
package com.daltalia.model;

import java.io.Serializable;

public class ProductManageInfo implements Serializable {
	/**
	 * Declared explicitly, so Java serialization compares this fixed value instead of one computed
	 * from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	public String typeName;
	public String saleUnit;
	public String level;
	public String pack;
	public String stock;
	public String properties;
	public String supplyProductId;
	public String productNumber;
	public String price;
	public String status;
	public String productImg;
	public String levelName;
	public String saleUnitName;
	public String unitWeight;
	public String packName;
	public String productName;
	/**
	 * These three are separate text fields; nothing in this class links them to stock or to each
	 * other.
	 */
	public String stockVariable;
	public String stockReduction;
	public String stockAddend;
	public String localityName; // 产地
	public String brandName; // 品牌
	public String platformProductStatus;
    public String cattyTopPrice;
	public String pieceBottomPrice;
	public String deductWeight;
	public String deductWeightTop;
	/**
	 * isUnit starts true and isReferenceValue starts false, so a new instance carries these
	 * defaults until they are assigned.
	 */
	public boolean isUnit = true;
	public boolean isReferenceValue = false;
	public String supplyProductCategoryId; // 商品类别Id
	public String supplyPlatformProductId;
	public String name;
	public String categoryName;
    /**
     * Starts false, so a fresh instance is unchecked. Together with the two flags above, it is one
     * of only three instance fields that are not text.
     */
    public boolean checked = false;

	@Override
	public String toString() {
		// Renders every instance field, quoting the text values and leaving the three booleans
		// unquoted. For example, a null price renders as price='null'.
		return "ProductManageInfo{" +
				"typeName='" + typeName + '\'' +
				", saleUnit='" + saleUnit + '\'' +
				", level='" + level + '\'' +
				", pack='" + pack + '\'' +
				", stock='" + stock + '\'' +
				", properties='" + properties + '\'' +
				", supplyProductId='" + supplyProductId + '\'' +
				", productNumber='" + productNumber + '\'' +
				", price='" + price + '\'' +
				", status='" + status + '\'' +
				", productImg='" + productImg + '\'' +
				", levelName='" + levelName + '\'' +
				", saleUnitName='" + saleUnitName + '\'' +
				", unitWeight='" + unitWeight + '\'' +
				", packName='" + packName + '\'' +
				", productName='" + productName + '\'' +
				", stockVariable='" + stockVariable + '\'' +
				", stockReduction='" + stockReduction + '\'' +
				", stockAddend='" + stockAddend + '\'' +
				", localityName='" + localityName + '\'' +
				", brandName='" + brandName + '\'' +
				", platformProductStatus='" + platformProductStatus + '\'' +
				", cattyTopPrice='" + cattyTopPrice + '\'' +
				", pieceBottomPrice='" + pieceBottomPrice + '\'' +
				", deductWeight='" + deductWeight + '\'' +
				", deductWeightTop='" + deductWeightTop + '\'' +
				", isUnit=" + isUnit +
				", isReferenceValue=" + isReferenceValue +
				", supplyProductCategoryId='" + supplyProductCategoryId + '\'' +
				", supplyPlatformProductId='" + supplyPlatformProductId + '\'' +
				", name='" + name + '\'' +
				", categoryName='" + categoryName + '\'' +
				", checked=" + checked +
				'}';
	}
}
