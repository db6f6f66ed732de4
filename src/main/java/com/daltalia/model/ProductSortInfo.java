package com.daltalia.model;

/**
 * One product in the manual sort list. The whole list is sent back, in its new order, after each
 * drag (manualSortingSupplyProduct).
 */
public class ProductSortInfo {

	public String supplyProductId;
	public String name;

	@Override
	public String toString() {
		return "ProductSortInfo [supplyProductId=" + supplyProductId + ", name=" + name + "]";
	}
}
