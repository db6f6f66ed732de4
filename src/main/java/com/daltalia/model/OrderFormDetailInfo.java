/*
 * Holds one line item of a retail order as serializable data: the product's descriptive names, its
 * unit and weight settings, price and adjusted price, booked and ordered quantities, subtotal,
 * rebate and deduction amounts, plus a list of SingletonInfo records. Every field is public and,
 * apart from that list, held as text. Readers and writers therefore work on the fields directly,
 * and any arithmetic on amounts or quantities has to parse them first.
 */
package com.daltalia.model;

import java.io.Serializable;
import java.util.List;

public class OrderFormDetailInfo implements Serializable{

	/**
	 * Declared explicitly, so Java serialization checks this fixed value rather than one computed
	 * from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	public String retailOrderItemId;  //零售订单项id
	public String supplyProductId;    //供应商品id
	public String productName;		//商品名称
	public String localityName;			//产地名称 
	public String brandName;			//品牌名称
	public String levelName;			//等级
	public String packName;				//包装名称
	public String saleUnit;				//销售单位
	public String saleUnitName;			//销售单位名称
	public String unitWeight;				//方斤
	public String supplyStoreId;			//供应商店铺id 
	public String special;					//是否特价商品 1 特价 2 非特价
	public String price;					//价格
	public String tuneupPrice;				//修正价格
	public String productImg;				//产品图片
	public String bookPiece;				//预定数量 非方斤商品预定数量
	public String bookWeight;				//预定方斤数量 非方斤商品预定方斤数量
	public String actualPiece;				//下单数量 非方斤商品实际下单数量
	public String descriptive;			
	public String subtotal;
	public String rebateMoney;				//返现金额
	public String properties;				//属性
	public String deductSallerProductMoney;
	public String deductSallerProductMoneyCause;
	/**
	 * Starts as "0", not the "1" that marks a booked item, so a new instance reads as unbooked
	 * until a value is assigned.
	 */
	public String book = "0";			//判断是否预定 1 预定 	
	public String localRebateMoney; 		//本地返现金额
	public String productNumber;			//大库存编号
	/**
	 * Each SingletonInfo entry carries its own retailOrderItemId, weight and deductWeight as text.
	 */
	public List<SingletonInfo >singletonInfos;
	
	@Override
	public String toString() {
		return "OrderFormDetailInfo [retailOrderItemId=" + retailOrderItemId
				+ ", supplyProductId=" + supplyProductId + ", productName="
				+ productName + ", localityName=" + localityName
				+ ", brandName=" + brandName + ", levelName=" + levelName
				+ ", packName=" + packName + ", saleUnit=" + saleUnit
				+ ", saleUnitName=" + saleUnitName + ", unitWeight="
				+ unitWeight + ", supplyStoreId=" + supplyStoreId + ", special="
				+ special + ", price=" + price + ", tuneupPrice=" + tuneupPrice
				+ ", productImg=" + productImg + ", bookPiece=" + bookPiece
				+ ", bookWeight=" + bookWeight + ", actualPiece=" + actualPiece
				+ ", descriptive=" + descriptive + ", subtotal=" + subtotal
				+ ", rebateMoney=" + rebateMoney + ", properties=" + properties
				+ ", deductSallerProductMoney=" + deductSallerProductMoney
				+ ", deductSallerProductMoneyCause="
				+ deductSallerProductMoneyCause + ", localRebateMoney="
				+ localRebateMoney + "]";
	}

	

}
