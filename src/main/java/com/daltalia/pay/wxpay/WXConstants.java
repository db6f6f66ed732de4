/*
 * Holds the WeChat Pay app id that WeixinPay.genPayReq copies into each request.
 */
package com.daltalia.pay.wxpay;

public class WXConstants {

	/**
	 * 微信支付 APP_ID
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

}
