/*
 * One product list row as plain text fields: id, coded unit, level and pack with their names,
 * stock, price and status.
 */
package com.daltalia.model;

public class ProductListInfo {
	public String supplyProductId;
	public String typeName;
	public String saleUnit;
	public String level;
	public String pack;
	public String unitWeight;
	public String stock;
	public String productImg;
	public String levelName;
	public String saleUnitName;
	public String packName;
	public String productName;
	public String status;
	public String price;
}
