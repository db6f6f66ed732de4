/*
 * A coupon search result holding a uid, a number and content, all as text.
 */
package com.daltalia.model;

public class SearchCouponInfo {
	public String uid;
	public String number;
	public String content;

	@Override
	public String toString() {
		return "SearchCouponInfo [uid=" + uid + ", number=" + number + ", content=" + content + "]";
	}
}
