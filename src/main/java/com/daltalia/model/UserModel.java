/*
 * Builds the JSON request bodies for registration, login, password reset and verification-code
 * checks from the public fields of one user. Every builder that sends a password passes pwd
 * through MD5.get32Md5WithContentAndFrequency with a frequency of 30, except login when the caller
 * says pwd is already hashed. Each get...Json method returns exactly what its gen counterpart
 * returns, with no further step.
 */
package com.daltalia.model;

import com.daltalia.app.MyApp;
import com.cynovio.encryption.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户的模型值
 * 
 * 
 */
public class UserModel {
	public String username;
	public String valicode;
	public String pwd;
	public String macaddr;
	public String state = "";
	/**
	 * Sent as deviceType in both the register and login payloads.
	 */
	public final static byte deviceType = 0;

	/**
	 * 产生注册上传的JSON值
	 * 
	 * @return
	 */
	public String genRegisterJson() {
		String str_register = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", username);
			jsonObject.put("validateCode", valicode);
			jsonObject.put("password", MD5.get32Md5WithContentAndFrequency(pwd, 30));
			// Registration sends macaddr unchanged, while login hashes it first with frequency 1.
			// For the same device, the two requests therefore carry different deviceNumber values.
			jsonObject.put("deviceNumber", macaddr);
			jsonObject.put("deviceType", deviceType);
			str_register = jsonObject.toString();
		} catch (JSONException e) {
			// Errors are printed and null is returned; each gen method in this class follows this
			// pattern.
			e.printStackTrace();
		}

		return str_register;
	}

	/**
	 * 生成注册用户的JSON值
	 * 
	 * @return
	 */
	public String getRegisterEncryptJosn() {
		String str_register = this.genRegisterJson();
		return str_register;
	}

	/**
	 * 产生登录上传的JSON值
	 * 
	 * @return
	 */
	public String genLoginJson(boolean pwdIsEncryption) {
		String str_login = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", username);
			// When pwdIsEncryption is true, pwd must already hold the frequency-30 hash. Hashing
			// it again would send a different value.
			jsonObject.put("password", pwdIsEncryption ? pwd : MD5.get32Md5WithContentAndFrequency(pwd, 30));
			String hashedMacaddr = MD5.get32Md5WithContentAndFrequency(macaddr, 1);
			jsonObject.put("deviceNumber", hashedMacaddr);
			jsonObject.put("deviceType", deviceType);
			str_login = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str_login;

	}

	/**
	 * 产生登录的JSON的值
	 * 
	 * @param pwdIsEncryption
	 *            传入的密码是否进行了加密
	 * @return
	 */
	public String getLoginEncryptJosn(boolean pwdIsEncryption) {
		String str_login = this.genLoginJson(pwdIsEncryption);
		return str_login;
	}

	/**
	 * 产生重置密码上传的JSON值
	 * 
	 * @return
	 */
	public String genResetPasswdJson() {
		String resetPwdJsonString = null;
		try {
			JSONObject jsonObject = new JSONObject();
			// The reset request identifies the user by the app-wide token from MyApp, not by
			// username. That token must be set before this is called.
			jsonObject.put("token", MyApp.getInstance().token);
			jsonObject.put("password", MD5.get32Md5WithContentAndFrequency(pwd, 30));
			jsonObject.put("validateCode", valicode);
			resetPwdJsonString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resetPwdJsonString;
	}

	/**
	 * 产生重置密码上传的JSON值
	 * 
	 * @return
	 */
	public String getResetPasswdEncryptJson() {
		String str_resetPwd = this.genResetPasswdJson();
		return str_resetPwd;
	}

	/**
	 * 产生校验验证码的JSON值
	 * 
	 * @return
	 */
	public String genCheckoutVerifyCodeJson() {
		String verifyCodeJsonString = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", username);
			jsonObject.put("validateCode", valicode);
			verifyCodeJsonString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return verifyCodeJsonString;
	}

	/**
	 * 产生校验验证码的JSON值
	 * 
	 * @return
	 */
	public String getCheckoutVerifyCodeEncryptJson() {
		String str_verifyCode = this.genCheckoutVerifyCodeJson();
		return str_verifyCode;
	}

	@Override
	public String toString() {
		return "UserModel [username=" + username + ", valicode=" + valicode
				+ ", pwd=" + pwd + ", macaddr=" + macaddr + ", state=" + state
				+ "]";
	}

}
