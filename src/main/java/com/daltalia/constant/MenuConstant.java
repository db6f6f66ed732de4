/*
 * Defines nine string identifiers; each value is its field name with a capital first letter,
 * except reserveManagement, which keeps the lower-case spelling, so case-sensitive matches must
 * use the constant.
 */
package com.daltalia.constant;

public interface MenuConstant {

	/**
	 * 产品管理
	 */
	String productManage = "ProductManage";
	/**
	 * 特价商品管理
	 */
	String specialProductManage = "SpecialProductManage";
	/**
	 * 订单管理
	 */
	String orderFormManage = "OrderFormManage";
	/**
	 * 利润
	 */
	String profit = "Profit";
	/**
	 * 服务
	 */
	String services = "Services";
	/**
	 * 设置
	 */
	String mySetting = "MySetting";
	/**
	 * 预约管理
	 */
	String reserveManagement = "reserveManagement";
	/**
	 * 接单价格管理
	 */
	String takePrice = "TakePrice";
	/**
	 * 我的消息
	 */
	String myMessage = "MyMessage";
}
