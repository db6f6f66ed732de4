/*
 * Pairs a product category name with its category id, both held as text.
 */
package com.daltalia.model;

public class ProductTypeMenuInfo {
	public String name;
	public String supplyProductCategoryId;
}
