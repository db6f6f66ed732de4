/*
 * Serializable order record: money, counts and times stay Strings, items holds line details and
 * feeList holds fee entries as string maps; toString prints every field, placing statusDesc before
 * items.
 */
package com.daltalia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderFormBigInfo implements Serializable{

	/**
	 * Fixed version id; changing it makes previously serialized orders fail to load.
	 */
	private static final long serialVersionUID = 1L;
	public String retailOrderId;
	public String expectReceiveMoney;
	public String totalAmount;
	public String totalProduct;
	public String totalPiece;
	public String remark;
	public String status;
	

	public String orderCode;
	public String createdTime;
	public String address;
	public String phone;
	public String receiveName;
	public String book;
	public String storeName;
	public List<OrderFormDetailInfo> items;
	public String deductSallerMoney;
	/**
	 * Java serialization of this object also writes items and feeList, so every element and map
	 * instance placed in them must be serializable, or writing fails with
	 * NotSerializableException.
	 */
	public ArrayList<Map<String,String>> feeList;
	public String statusDesc;
	
	
	
	@Override
	public String toString() {
		return "OrderFormBigInfo [retailOrderId=" + retailOrderId
				+ ", expectReceiveMoney=" + expectReceiveMoney
				+ ", totalAmount=" + totalAmount + ", totalProduct="
				+ totalProduct + ", totalPiece=" + totalPiece + ", remark="
				+ remark + ", status=" + status + ", orderCode=" + orderCode
				+ ", createdTime=" + createdTime + ", address=" + address
				+ ", phone=" + phone + ", receiveName=" + receiveName
				+ ", book=" + book + ", storeName=" + storeName + ", statusDesc=" + statusDesc
				+ ", items=" + items + ", deductSallerMoney=" + deductSallerMoney + ", feeList=" + feeList + "]";
	}
	
	
	
	
	
}
