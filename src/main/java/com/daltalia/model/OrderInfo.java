/*
 * Holds one print order record: print code, integer order id, print time, printer code, label
 * price and status, each shown by toString.
 */
package com.daltalia.model;

public class OrderInfo {
	public String printCode;
	public int supplyPrintOrderId;
	public String printDateTime;
	public String printerCode;
	public String labelPrice;
	public String status;

	@Override
	public String toString() {
		return "OrderInfo [printCode=" + printCode + ", supplyPrintOrderId="
				+ supplyPrintOrderId + ", printDateTime=" + printDateTime
				+ ", printerCode=" + printerCode + ", labelPrice=" + labelPrice
				+ ", status=" + status + "]";
	}

}
