/*
 * Holds shared constants: price kinds, page sizes, status and message-type flags, broadcast action
 * names, keys and storage paths. Most are compile-time constants inlined into callers, but
 * apkSaveFilePath and productImageSaveFileDirectory call Environment, so they are evaluated once
 * when the interface is initialized and keep the storage root read at that moment.
 */
package com.daltalia.constant;

import android.os.Environment;

public interface Constant {
	
	/**零售价**/
	int priceNormal=0;
	/**特价**/
	int priceSpecial=1;
	
	/**每一次请求的数据个数*/
	int pageSize=10;
	/**
	 * 产品分页页数
	 */
	int sortPageSize=10;
	/**
	 * 流水分页页数
	 */
	int recordPageSize=3;
	/**
	 * 预约分页页数
	 */
	int buyerPageSize=15;
	/**
	 * 发送handler 是否成功标记
	 */
	String success = "success";
	
	/**
	 * The read and unread markers are the strings "1" and "0", not ints, so they are matched as
	 * text.
	 */
	String readStatus="1";
	
	String notReadStatus="0";
	/**
	 * 商家
	 */
	String userType="0";
	/**
	 *  字典类型消息
	 */
	String msgType_system="0";
	/**
	 *  订单类型消息
	 */
	String msgType_orderform="1";
	/**
	 * 发广播 数据刷新
	 */
	String action_orderformRefresh="com.daltalia.action_orderformRefresh";
	/**
	 * All three action names share the com.daltalia. prefix and differ only in their suffix.
	 */
	String action_productRefresh="com.daltalia.action_productRefresh";
	String action_myMessageRefresh="com.daltalia.action_myMessageRefresh";
	/**
	 * 用于广播跳转过渡
	 */
	String msg="msg";
	String obj="obj";
	/**
	 * 下拉刷新 延迟时间
	 */
	long delayTime=300; 
	/**
	 * 客服电话
	 */
	String servicePhone="400-1234567";
	
	String CheckForUpdatesData = "CheckForUpdatesData";
	/**
	 * 页面广告跳转类型
	 */
	String openAdvertType="3";
	/**
	 * 开始页广告跳转类型
	 */
	String startAdvertType="0";
	/**
	 * 启动页handler 处理标识
	 */
	String OPEN_ADVERT_URL="open_advert_url";
	String TalkToYouLater="TalkToYouLater";
	String LoginSuccess = "LoginSuccess";
	String guidType="1";
	/**
	 * 保存新订单id
	 */
	String sp_get_orderMsgid="sp_get_orderMsgid";
	/**
	 * 保存系统消息id
	 */
	String sp_get_systemMsgid="sp_get_systemMsgid";
	/**
	 * acatinity 开启链接标识
	 */
	String OPEN_LINK="open_link";
	/**
	 * 强制更新
	 */
	String information="information";
    String sp_forcUpdate="sp_forcUpdate";
	/**
	 * Unlike productImageSaveFileDirectory, this path has no trailing slash, so a file name must
	 * be joined with a separator.
	 */
	String apkSaveFilePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/daltalia/apkfile";
	String homeImageUrl="";
	String sp_key_reactNativeVersion="sp_key_reactNativeVersion";
	String productImageSaveFileDirectory=Environment.getExternalStorageDirectory().getAbsolutePath()+"/daltalia/productfile/";

	String reactNativeVersion="1.0.0";

}
