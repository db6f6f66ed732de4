/*
 * Turns a server payment response into a WeChat PayReq and hands it to the WeChat open SDK. pay
 * parses the JSON, fills req from the obj map and calls sendPayReq, which registers the request's
 * appid and then sends it. genPayReq fills req a second way, building the fields itself and
 * signing them with genAppSign. It reads params, so an earlier pay call must have stored them.
 */
package com.daltalia.pay.wxpay;

import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.daltalia.pay.Pay;
import com.cynovio.encryption.MD5;
import com.cynovio.utils.LogUtil;
import com.cynovio.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeixinPay implements Pay {
	protected static final String TAG = "WeixinPay";
	

	private final IWXAPI msgApi;
	private PayReq req;
	private Map<String, String> params;
	private static String tradeNum;
    private Fragment mFragment;
    
	
	/**
	 * Each call builds a new instance, so req and params are never shared between callers.
	 */
	public static final WeixinPay getInstance(Fragment fragment){
		return new WeixinPay(fragment);
	}
	
	private WeixinPay(Fragment fragment){
		msgApi = WXAPIFactory.createWXAPI(fragment.getContext(), null);
		req = new PayReq();
		mFragment=fragment;
	}

	@Override
	public void pay(String data) {
		JSONObject jsonObject;
		try {
			jsonObject = JSON.parseObject(data);
			boolean isSuccess=jsonObject.getBooleanValue("success");
			if(isSuccess){
				String obj=jsonObject.getString("obj");
				System.out.println("obj1=="+"wx=="+obj);
				JSONObject parseObject=JSON.parseObject(obj);
				// An obj that is absent or empty ends the call silently, with no toast and no
				// request.
				if (parseObject!=null&&parseObject.size()!=0) {
					
					// Round-trips the object through a JSON string to get a plain Map, and keeps
					// it on the instance for later genPayReq calls.
					params = (Map) JSON.parse(parseObject.toJSONString());
					if (params!=null&&params.size()!=0) {
						String content=JSON.toJSONString(params);
						LogUtil.e(TAG, content);
						
						// Copies the server's already signed fields as they are, so the keys must
						// be the lower-case appid, partnerid, prepayid, package, noncestr,
						// timestamp and sign.
						req.appId = params.get("appid");
						req.partnerId = params.get("partnerid");
						req.prepayId = params.get("prepayid");
						req.packageValue = params.get("package");
						req.nonceStr = params.get("noncestr");
						req.timeStamp = params.get("timestamp");
						req.sign = params.get("sign");

						System.out.println("req.appId="+req.appId+",req.partnerId="+req.partnerId+",req.prepayId="+req.prepayId+",req.packageValue="+req.packageValue+",req.nonceStr="+req.nonceStr+",req.timeStamp="+req.timeStamp+",req.sign="+req.sign);
						sendPayReq();
					}else {
						ToastUtil.shortToast(mFragment.getContext(), jsonObject.getString("msg"));
					}
				}
			}else {
				ToastUtil.shortToast(mFragment.getContext(), jsonObject.getString("msg"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * Unlike pay, reads the keys mch_id, prepay_id and nonce_str, fixes package to Sign=WXPay, and
	 * does not send the request.
	 */
	public void genPayReq() {
		req.appId = WXConstants.APP_ID;
		req.partnerId = params.get("mch_id");
		req.prepayId = params.get("prepay_id");
		req.packageValue = "Sign=WXPay";
		req.nonceStr = params.get("nonce_str");
		req.timeStamp = String.valueOf(genTimeStamp());

		// LinkedHashMap keeps insertion order, and the keys are put in alphabetical order because
		// genAppSign joins them in exactly that order.
		LinkedHashMap<String, String> signParams = new LinkedHashMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);

		req.sign = genAppSign(signParams);
	}

	/**
	 * Joins the entries as appid=A&noncestr=N&...&timestamp=T&, appends the final key= part, and
	 * upper-cases the MD5 result.
	 */
	private String genAppSign(LinkedHashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			sb.append(entry.getKey());
			sb.append('=');
			sb.append(entry.getValue());
			sb.append('&');
		}
		sb.append("key=");
		String appSign = MD5.getMessageDigest(sb.toString()).toUpperCase();
		return appSign;
	}
	
	/**
	 * Whole seconds since the epoch; for example 1500000000999 ms becomes 1500000000.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	private void sendPayReq() {
		System.out.println("sendPayReq=================");
		// registerApp uses the appid carried by this request, so it must run before sendReq; both
		// results are only printed.
		boolean registerApp=msgApi.registerApp(req.appId);
		System.out.println("registerApp================="+registerApp);
		boolean sendReq=msgApi.sendReq(req);
		System.out.println("sendReq================="+sendReq);
	}

}
