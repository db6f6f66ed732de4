/*
 * One coupon line with a used value, a money value and an amount, all held as text.
 */
package com.daltalia.model;

public class TotalCouponItemInfo {
	public String used;
	public String money;
	public String amount;

	@Override
	public String toString() {
		return "TotalCouponItemInfo [used=" + used + ", money=" + money + ", amount=" + amount + "]";
	}
	
}
