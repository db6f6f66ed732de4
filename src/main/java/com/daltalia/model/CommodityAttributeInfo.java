/*
 * Paged holder of product attribute groups: list carries the groups, each group carries its items,
 * and both inner levels keep a selection flag that starts false and stays out of the group's
 * toString.
 */
package com.daltalia.model;

import com.daltalia.utils.ResolveJsonHelper;

import java.io.Serializable;
import java.util.ArrayList;


public class CommodityAttributeInfo implements Serializable {

	
	public String totlePages;
	
	public ArrayList<CommodityAttributeInfos> list;

	
	/**
	 * A non-static inner class, so each instance needs an enclosing CommodityAttributeInfo, and
	 * serializing it writes that outer object too.
	 */
	public class CommodityAttributeInfos implements Serializable {
		public String mustSelect;
		public String supplyPlatformProductPropertyNameId;
		public String type;
		
		public ArrayList<CommodityAttributeDetailsInfo> items;
		public String name;

		public boolean isListSelected = false;

		@Override
		public String toString() {
			return "CommodityAttributeInfo [mustSelect=" + mustSelect
					+ ", supplyPlatformProductPropertyNameId="
					+ supplyPlatformProductPropertyNameId + ", type=" + type
					+ ", items=" + items + ", name=" + name + "]";
		}

		public class CommodityAttributeDetailsInfo implements Serializable {
			private static final long serialVersionUID = -4189075309958524730L;

			public String value;
			public String valueCode;

			public boolean isSelected = false;

			@Override
			public String toString() {
				// Delegates to ResolveJsonHelper.ObjectToJson instead of building the text by
				// hand.
				return ResolveJsonHelper.ObjectToJson(this);
			}
		}
	}
	
}
