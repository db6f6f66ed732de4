/*
 * Posts form parameters to a URL with the afinal HTTP client and decodes the JSON reply with
 * fastjson into instances of a caller-given class. A caller first sets the loadCallback and
 * loadFailure listeners, which the instance shares across all its requests. It then calls
 * loadNetwork to send the stored token as a Bearer header, or loadNetworks to send none. Replies
 * whose success flag is true reach the callback as one object or a list taken from "obj". False
 * replies go to AppErrorCodeUtils with their code and msg, and transport or decoding errors reach
 * the failure listener.
 */
package com.daltalia.utils;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalia.app.MyApp;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class NetworkUtils {
    /**
     * Read when a reply arrives, not when the request starts, so replacing it mid-request
     * redirects the results of requests already sent.
     */
    private loadCallback callback;
    private loadFailure failure;

    public void loadNetwork(final Class<? extends Object> clazz, final boolean isList, final Activity activity, AjaxParams ajaxParams, String url) {
        FinalHttp fh = new FinalHttp();
        // trim is called on the token, so MyApp's token must be non-null before this runs.
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
        fh.post(url, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // A null or empty body is dropped silently, and neither listener is told.
                if (s != null && s.length() > 0) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(s);
                        Boolean success = jsonObject.getBoolean("success");
                        // A missing success key gives null, whose unboxing throws inside the try,
                        // so it is reported as a decode failure.
                        if (success) {
                            if (isList) {
                                JSONArray jsonArray = jsonObject.getJSONArray("obj");
                                // A missing or empty obj array still signals success with a new
                                // empty list, so list callers get a call either way.
                                if (jsonArray != null && jsonArray.size() > 0) {
                                    List<? extends Object> parseArray = JSON.parseArray(jsonArray.toJSONString(), clazz);
                                    if (callback != null)
                                        callback.onSuccessListCallback(parseArray);
                                } else if (callback != null) {
                                    callback.onSuccessListCallback(new ArrayList<Object>());
                                }
                            } else {
                                // If obj is absent, toJSONString on null throws and the request
                                // ends in the failure listener.
                                JSONObject objObject = jsonObject.getJSONObject("obj");
                                Object parseObject = JSON.parseObject(objObject.toJSONString(), clazz);
                                if (callback != null)
                                    callback.onSuccessCallback(parseObject);
                            }
                        } else {
                            AppErrorCodeUtils.errorCode(activity, jsonObject.getString("code"), jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        // Routes decode errors, and any exception thrown by the callback itself,
                        // through this anonymous onFailure, so the failure listener receives the
                        // Throwable with error number 0.
                        onFailure(e, 0, "data decode error");
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (failure != null)
                    failure.onFailureCallback(t);
            }
        });

    }
    /**
     * Same decoding as loadNetwork, but without the Authorization header, so it does not need a
     * token.
     */
    public void loadNetworks(final Class<? extends Object> clazz, final boolean isList, final Activity activity, AjaxParams ajaxParams, String url) {
        FinalHttp fh = new FinalHttp();
        fh.post(url, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                if (s != null && s.length() > 0) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(s);
                        Boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            if (isList) {
                                JSONArray jsonArray = jsonObject.getJSONArray("obj");
                                if (jsonArray != null && jsonArray.size() > 0) {
                                    List<? extends Object> parseArray = JSON.parseArray(jsonArray.toJSONString(), clazz);
                                    if (callback != null)
                                        callback.onSuccessListCallback(parseArray);
                                } else if (callback != null) {
                                    callback.onSuccessListCallback(new ArrayList<Object>());
                                }
                            } else {
                                JSONObject objObject = jsonObject.getJSONObject("obj");
                                Object parseObject = JSON.parseObject(objObject.toJSONString(), clazz);
                                if (callback != null)
                                    callback.onSuccessCallback(parseObject);
                            }
                        } else {
                            AppErrorCodeUtils.errorCode(activity, jsonObject.getString("code"), jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        onFailure(e, 0, "data decode error");
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (failure != null)
                    failure.onFailureCallback(t);
            }
        });

    }


    public loadFailure getFailure() {
        return failure;
    }

    public void setFailure(loadFailure failure) {
        this.failure = failure;
    }

    public loadCallback getCallback() {
        return callback;
    }

    public void setCallback(loadCallback callback) {
        this.callback = callback;
    }

    /**
     * Single-object replies use onSuccessCallback and list replies use onSuccessListCallback.
     * Elements have the clazz passed to the load call, so receivers must cast.
     */
    public interface loadCallback {
        void onSuccessCallback(Object obj);
        void onSuccessListCallback(List<? extends Object> list);
    }

    public interface loadFailure {
        void onFailureCallback(Throwable t);
    }
}
