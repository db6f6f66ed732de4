/*
 * Coupon totals: money and amount figures as text, plus a list of TotalCouponItemInfo entries that
 * each carry their own used, money and amount values.
 */
package com.daltalia.model;

import java.util.ArrayList;

public class TotalCouponInfo {
	public ArrayList<TotalCouponItemInfo> list;
	public String money;
	public String totalAmount;
	public String amount;
	public String totalMoney;

	@Override
	public String toString() {
		return "TotalCouponInfo [money=" + money + ", totalAmount=" + totalAmount + ", amount=" + amount
				+ ", totalMoney=" + totalMoney + ", list=" + list + "]";
	}
	
}
