package com.daltalia.model;

import com.alibaba.fastjson.JSONObject;

/**
 * Raw response: the success flag and obj kept as a fastjson object for reading by key.
 */
public class HttpModel {

	public boolean success;
	public JSONObject jobj;
}
