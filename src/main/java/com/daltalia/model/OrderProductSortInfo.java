/*
 * Wraps one page of ProductSortInfo results together with the total page count and record count,
 * both kept as text.
 */
package com.daltalia.model;

import java.util.ArrayList;

public class OrderProductSortInfo {
	public  ArrayList<ProductSortInfo> list;
	public  String totlePages;
	public  String totleRecords;
	/**
	 * These accessors only read and assign the public fields, so code that uses fields directly
	 * sees the same values.
	 */
	public ArrayList<ProductSortInfo> getList() {
		return list;
	}
	public void setList(ArrayList<ProductSortInfo> list) {
		this.list = list;
	}
	public String getTotlePages() {
		return totlePages;
	}
	public void setTotlePages(String totlePages) {
		this.totlePages = totlePages;
	}
	public String getTotleRecords() {
		return totleRecords;
	}
	public void setTotleRecords(String totleRecords) {
		this.totleRecords = totleRecords;
	}
	@Override
	public String toString() {
		return "OrderProductSortInfo [list=" + list + ", totlePages="
				+ totlePages + ", totleRecords=" + totleRecords + "]";
	}
	
}
