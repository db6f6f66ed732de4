/*
 * Holds the fields a user fills in to complete their shop profile and turns them into a JSON
 * upload payload, either plain or passed through AESEncryption.superEncrypt. The encrypted form is
 * built from the plain one, so both carry the same keys.
 */
package com.daltalia.model;

import com.cynovio.encryption.AESEncryption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 用户完善信息的模型值
 *
 */
public class UserInfoModel {
	public String username;
	public String shopName;
	public String principal;
	public String idcard;
	public String address;
	public String accountno;
	public String subbranch;
	public String token;
	
	/**
	 * 产生完善信息上传的JSON值
	 * @return
	 */
	public String genPerfectInfoJson(){
		String str_info = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", username);
			// Several JSON keys differ from the field names: shopName is sent as shopname,
			// principal as owner and address as minuteadd.
			jsonObject.put("shopname", shopName);
			jsonObject.put("owner", principal);
			jsonObject.put("idcard", idcard);
			jsonObject.put("minuteadd", address);
			jsonObject.put("accountno", accountno);
			jsonObject.put("subbranch", subbranch);
			jsonObject.put("token", token);
			str_info = jsonObject.toString();
		} catch (JSONException e) {
			// On a JSONException the error is only printed and null is returned.
			e.printStackTrace();
		}
		return str_info;
		
	}
	/**
	 * 产生完善信息上传的JSON值(加密)
	 * @return
	 */
	public String getEncryptPerfectInfoJson(){
		String str_info = genPerfectInfoJson();
		return  AESEncryption.superEncrypt(str_info);
	}

	@Override
	public String toString() {
		return "UserInfoModel [username=" + username + ", shopName=" + shopName
				+ ", principal=" + principal + ", idcard=" + idcard
				+ ", address=" + address + ", accountno=" + accountno
				+ ", subbranch=" + subbranch + ", token=" + token + "]";
	}

}
