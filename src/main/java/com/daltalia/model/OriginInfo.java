/*
 * Holds one page of OriginDetailsInfo entries with integer record and page totals. Each entry has
 * a name together with a locality id and a brand id.
 */
package com.daltalia.model;

import java.util.ArrayList;

public class OriginInfo {
    public int totleRecords;
	public int totlePages;
	public ArrayList<OriginDetailsInfo> list;
	
	@Override
	public String toString() {
		return "OriginInfo [totleRecords=" + totleRecords + ", totlePages=" + totlePages + ", list=" + list + "]";
	}

	/**
	 * This is a non-static inner class, so each instance needs an enclosing OriginInfo to be
	 * created.
	 */
	public class OriginDetailsInfo {
		
		public String name;   	//产地等级品牌名称
		public String supplyProductLocalityId; 	//产地id
		public String supplyProductBrandId;		//品牌id

		@Override
		public String toString() {
			return "OriginDetailsInfo [name=" + name + ", supplyProductBrandId=" + supplyProductBrandId
					+ ", supplyProductLocalityId=" + supplyProductLocalityId + "]";
		}
	}
}
