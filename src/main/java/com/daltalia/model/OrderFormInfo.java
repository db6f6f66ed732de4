/*
 * Summarizes one retail order: its ids, the created, send, sepa and sign times, totals, booking
 * flag and status as text, plus OrderFormImage entries giving each product's platform id, special
 * flag and image.
 */
package com.daltalia.model;

import java.util.List;

public class OrderFormInfo {

	public String retailOrderId;
	public String orderCode;
	public String createdTime;
	public String totalAmount;
	public String totalProduct;
	public String expectReceiveMoney;
	public String book;
	public String sendTime;
	public String sepaTime;
	public String signTime;
	public String status;

	public List<OrderFormImage> items;

	

	/**
	 * This is a non-static inner class, so creating an OrderFormImage needs an enclosing
	 * OrderFormInfo instance.
	 */
	public class OrderFormImage {
		public int supplyPlatformProductId;
		public int special;
		public String productImg;
	}

	@Override
	public String toString() {
		return "OrderFormInfo{" +
				"retailOrderId='" + retailOrderId + '\'' +
				", orderCode='" + orderCode + '\'' +
				", createdTime='" + createdTime + '\'' +
				", totalAmount='" + totalAmount + '\'' +
				", totalProduct='" + totalProduct + '\'' +
				", expectReceiveMoney='" + expectReceiveMoney + '\'' +
				", book='" + book + '\'' +
				", sendTime='" + sendTime + '\'' +
				", sepaTime='" + sepaTime + '\'' +
				", signTime='" + signTime + '\'' +
				", status='" + status + '\'' +
				", items=" + items +
				'}';
	}
}
