/*
 * Loads the SUPPLY_AFTER_PRINT_SERVICE_APPLYTYPE dictionary with an authenticated post and keeps
 * its entries in the static applyTypeMap, sorted by key as strings. queryApplyType starts the
 * request. On every outcome, the listener set through setSuccess receives a success flag together
 * with that shared map.
 */
package com.daltalia.utils;

import com.daltalia.app.MyApp;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 字典查询
 */
public class DictionariesUtils {

    /**
     * One listener per instance; when it is null, results are dropped.
     */
    private QuerySuccess success;

    /**
     * 申请类型
     */
    public static Map<String, String> applyTypeMap = new TreeMap<>();

    /**
     * 查询
     */
    public void queryApplyType() {
        AjaxParams params = new AjaxParams();
        params.put("typeids", "SUPPLY_AFTER_PRINT_SERVICE_APPLYTYPE");//申请类型
        FinalHttp fh = new FinalHttp();
        // A null token throws on trim() here, in the caller, before any request is sent.
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
        fh.post("https://supply.example/dict/loadDictItem.do", params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (success != null) {
                    // On failure the map still holds the last successful load, or nothing if none
                    // has succeeded.
                    success.onQuerySuccess(false, applyTypeMap);
                }
                System.out.println("=======失败===" + t);
            }

            @Override
            public void onSuccess(Object josn) {
                super.onSuccess(josn);
                System.out.println("=====配置=====" + josn.toString());
                try {
                    JSONObject jsonObject = new JSONObject(josn.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
                        // Cleared only after a true success flag and a present obj. A throw in the
                        // loop leaves the map partly refilled, and the catch hands that partial
                        // map to the listener.
                        applyTypeMap.clear();
                        final Iterator<String> keys2 = jsonObject2.keys();
                        while (keys2.hasNext()) {
                            String key = keys2.next();
                            // A value under obj that is not an object throws. The exception is
                            // printed and the listener is told the query failed.
                            JSONObject jsonObject3 = jsonObject2.getJSONObject(key);
                            Iterator<String> keys3 = jsonObject3.keys();
                            while (keys3.hasNext()) {
                                String sonKey = keys3.next();
                                // Any other dictionary name in the reply is walked but not stored.
                                if (key.equals("SUPPLY_AFTER_PRINT_SERVICE_APPLYTYPE")) {// 申请类型
                                    applyTypeMap.put(sonKey, jsonObject3.getString(sonKey));
                                }
                            }
                        }
                        if (success != null) {
                            success.onQuerySuccess(true, applyTypeMap);
                        }
                    } else {
                        if (success != null) {
                            success.onQuerySuccess(false, applyTypeMap);
                        }
                    }
                    System.out.println("=====ApplyTypeMap==申请类型===" + applyTypeMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (success != null) {
                        success.onQuerySuccess(false, applyTypeMap);
                    }
                }
            }
        });

    }

    public void setSuccess(QuerySuccess success) {
        this.success = success;
    }

    public interface QuerySuccess {
        /**
         * The map argument is the static applyTypeMap itself, so changes a listener makes to it
         * are seen by every other user.
         */
        public void onQuerySuccess(boolean isSuccess, Map<String, String> applyTypeMap);
    }
}
