/*
 * Groups string keys as interface fields, which are implicitly public static final, so each is a
 * compile-time constant inlined wherever it is read. Every value equals its field name except
 * SURE_PRINT, whose value is surePrint, so code matching the stored text must use the constant
 * rather than the field name.
 */
package com.daltalia.constant;

public interface ConfigConstant {

	/**
	 * The keys must stay distinct strings; two constants with the same value could not be told
	 * apart by any code that looks up or compares by value.
	 */
	String honfixVersion="honfixVersion";
	
	String appVersion="appVersion";
	
	/**
	 * 是否自动登录
	 */
	String isAutoLogin="isAutoLogin";
	/**
	 * 回传指令
	 */
	String CommitResult_msg="CommitResult_msg";
	
	String shopName="shopName";
	
	String userName="userName";
	
	String phone="phone";
	
	String address="address";
	/**
	 * token
	 */
	String token="token";
	/**
	 * 登陆密码
	 */
	String password="password";
	/**
	 * 保存首页广告图片的地址
	 */
	String saveHomeTopImagePath="saveHomeTopImagePath";
	/**
	 * 首次打开引导页
	 */
	String isOpenGuide="isOpenGuide";
	/**
	 *   首次进入首页 引导
	 */
	String isOpenHomeGuide="isOpenHomeGuide";
	/**
	 * 是否第一次进入产品管理页面
	 */
	String isProductGuide="isProductGuide";
	/**
	 * 是否第一次进入设置模块页面
	 */
	String isPersonalCenterGuide="isPersonalCenterGuide";
	/**
	 * 是否第一次进入订单列表页面
	 */
	String isOrderFromGuide="isOrderFromGuide";
	/**
	 * 是否第一次进入销售指导页面
	 */
	String isApplySaleGuide="isApplySaleGuide";
	/**
	 * 是否第一次进入订单详情页面
	 */
	String isOrderFromSaleGuide="isOrderFromSaleGuide";
	/**
	 * 登陆状态
	 */
	String userState="userState";
	/**
	 * 关闭其他activity
	 */
	String isFinishOtherActivity="isFinishOtherActivity";
	/**
	 * 保存打印确认状态
	 */
	String SURE_PRINT="surePrint";
}
