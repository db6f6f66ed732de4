package com.daltalia.constant;

public interface MessageConst {

	/**网络异常**/
	int networkError=0;
	/**字典加载完成**/
	int verifyMsg=1;
	/**图形验证码获取失败**/
	int getVerifyErrorMsg=2;
	/**图形验证码获取成功**/
	int getVerifySuccessMsg=3;
	/**注册失败**/
	int registerError=4;
	/**注册成功**/
	int registerSuccessMsg=5;
	/**语音验证**/
	int soundVerifyMsg=6;
	
}
