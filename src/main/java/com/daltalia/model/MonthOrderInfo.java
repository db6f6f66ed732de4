/*
 * One month label and its total earning, both strings, printed by toString.
 */
package com.daltalia.model;

public class MonthOrderInfo {
	public String month;
	public String totalEarning;

	@Override
	public String toString() {
		return "MonthOrderInfo [month=" + month + ", totalEarning="
				+ totalEarning + "]";
	}
	
	

}
