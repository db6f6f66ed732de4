/*
 * One page of BuyerInfo search results with integer totals for records and pages, all printed by
 * toString.
 */
package com.daltalia.model;

import java.util.ArrayList;

public class SearchBuyerInfo {
	public int totleRecords;
	public int totlePages;
	public ArrayList<BuyerInfo> list;

	@Override
	public String toString() {
		return "SearchBuyerInfo [totleRecords=" + totleRecords + ", totlePages=" + totlePages + ", list=" + list + "]";
	}

}
