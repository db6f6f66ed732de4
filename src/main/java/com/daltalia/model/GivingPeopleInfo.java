/*
 * Paged list of GivingPeopleItemInfo entries; both page counts are Strings here, unlike the int
 * counts in CouponsListInfo.
 */
package com.daltalia.model;

import java.util.ArrayList;

public class GivingPeopleInfo {

	public String totlePages;
	public String totleRecords;
	public ArrayList<GivingPeopleItemInfo> list;
	@Override
	public String toString() {
		return "GivingPeopleInfo [totlePages=" + totlePages + ", totleRecords="
				+ totleRecords + ", list=" + list + "]";
	}
}
