/*
 * One billing line held only as strings; tradeMoney and tradeDate are text, so any arithmetic or
 * date logic must parse them first.
 */
package com.daltalia.model;

public class BillingDetailsInfo {
	public String tradeType;
	public String tradeSymbol;
	public String tradeTypeName;

	public String tradeMoney;
	public String tradeDate;
	@Override
	public String toString() {
		return "BillingDetailsInfo [tradeType=" + tradeType + ", tradeSymbol="
				+ tradeSymbol + ", tradeTypeName=" + tradeTypeName
				+ ", tradeMoney=" + tradeMoney + ", tradeDate=" + tradeDate
				+ "]";
	}
}
