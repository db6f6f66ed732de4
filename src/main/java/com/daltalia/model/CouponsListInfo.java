/*
 * Paged coupon list: counts as ints plus a list of CouponsListItemInfo entries, with toString
 * printing the counts and each entry's own text.
 */
package com.daltalia.model;

import java.util.ArrayList;

public class CouponsListInfo {

	public int totleRecords;
	public int totlePages;
	public ArrayList<CouponsListItemInfo> list;

	@Override
	public String toString() {
		return "OriginInfo [totleRecords=" + totleRecords + ", totlePages="
				+ totlePages + ", list=" + list + "]";
	}

	/**
	 * Inner non-static class, so creating one needs an enclosing CouponsListInfo instance.
	 */
	public class OriginDetailsInfo {
		public String name;
		public String supplyProductBrandId;
		public String supplyProductLocalityId;

		@Override
		public String toString() {
			return "OriginDetailsInfo [name=" + name
					+ ", supplyProductBrandId=" + supplyProductBrandId
					+ ", supplyProductLocalityId=" + supplyProductLocalityId
					+ "]";

		}

	}
}
