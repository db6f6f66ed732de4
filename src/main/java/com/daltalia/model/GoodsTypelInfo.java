/*
 * Pairs a product category id string with a name; toString prints both.
 */
package com.daltalia.model;

public class GoodsTypelInfo {

	public String supplyProductCategoryId;
	public String name;
	@Override
	public String toString() {
		return "GoodsTypelInfo [supplyProductCategoryId="
				+ supplyProductCategoryId + ", name=" + name + "]";
	}
	
}
