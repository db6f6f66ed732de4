/*
 * Fetches coupon dictionaries and the store's supply quota over HTTP, each request carrying the
 * app token as a bearer header. getLoadDictItem asks for five dictionary types and sorts the reply
 * into five static maps shared by every instance. getSupplyQuota stores the parsed quota on the
 * MyApp singleton and then hands the response code to AppErrorCodeUtils. Both requests report
 * through the one onConfigSuccess listener held by the instance, so it must be set with setSuccess
 * before the reply arrives. If the listener is null, outcomes are silently dropped.
 */
package com.daltalia.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.SupplyQuotaInfo;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 优惠券配置
 *
 */
public class CouponConfigUtils {

    /**
     * These maps are static and shared by all instances. Each successful load clears them before
     * refilling them. TreeMap sorts keys as strings, so "10" comes before "2".
     */
    public static Map<String, String> typeMap = new TreeMap<>();

    /**
     * Entries of RETAIL_PREFERENTIAL_SENDEXPLAIN2, mapping code to text.
     */
    public static Map<String, String> sendExplainMap = new TreeMap<>();

    /**
     * Entries of RETAIL_PREFERENTIAL_SENDEXPLAIN_MANAGE, mapping code to text.
     */
    public static Map<String, String> sendExplainListMap = new TreeMap<>();

    /**
     * Holds only codes "1" and "2" of RETAIL_PREFERENTIAL_ACHIEVETYPE, with fixed local labels in
     * place of the server's text.
     */
    public static Map<String, String> conditionMap = new TreeMap<>();

    /**
     * Entries of RETAIL_PREFERENTIAL_QUERYTIME, mapping code to text.
     */
    public static Map<String, String> quotaTypeMap = new TreeMap<>();

    /**
     * 获取字典
     */
    public void getLoadDictItem() {
        AjaxParams params = new AjaxParams();
        // Comma-separated dictionary names; each must also appear in one of the key checks below,
        // or its entries arrive and are thrown away.
        params.put("typeids","RETAIL_PREFERENTIAL_TYPE,RETAIL_PREFERENTIAL_ACHIEVETYPE,RETAIL_PREFERENTIAL_QUERYTIME,RETAIL_PREFERENTIAL_SENDEXPLAIN2,RETAIL_PREFERENTIAL_SENDEXPLAIN_MANAGE");

        FinalHttp fh = new FinalHttp();
        // token.trim() runs before the request, so a null token throws here in the caller and no
        // callback fires.
        fh.addHeader("Authorization", "Bearer "+ MyApp.getInstance().token.trim());
        fh.post("https://supply.example/dict/loadDictItem.do", params,new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (success != null) {
                    success.onConfigsSuccess(false);
                }
            }

            @Override
            public void onSuccess(Object josn) {
                super.onSuccess(josn);
                try {
                    // A body that isn't a JSON object, or that lacks a boolean success, throws and
                    // is reported as a failure by the catch below.
                    JSONObject jsonObject = new JSONObject(josn.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
                        // The maps are cleared only once success is true and obj is present, so a
                        // rejected reply keeps the previous contents. A throw partway through the
                        // loop leaves them partly refilled.
                        typeMap.clear();
                        sendExplainMap.clear();
                        sendExplainListMap.clear();
                        conditionMap.clear();
                        quotaTypeMap.clear();
                        Iterator<String> keys2 = jsonObject2.keys();
                        while (keys2.hasNext()) {
                            String key = keys2.next();
                            // Every value under obj must itself be an object. Anything else
                            // throws, the remaining keys are skipped and the listener is told
                            // the load failed.
                            JSONObject jsonObject3 = jsonObject2.getJSONObject(key);
                            Iterator<String> keys3 = jsonObject3.keys();
                            while (keys3.hasNext()) {
                                String sonKey = keys3.next();
                                // The outer key is checked for every inner entry; a dictionary not
                                // named here is walked but nothing is stored.
                                if (key.equals("RETAIL_PREFERENTIAL_TYPE")) {// 优惠券类型
                                    typeMap.put(sonKey, jsonObject3.getString(sonKey));
                                }
                                if (key.equals("RETAIL_PREFERENTIAL_SENDEXPLAIN2")) {// 赠送说明
                                    sendExplainMap.put(sonKey, jsonObject3.getString(sonKey));
                                }
                                if (key.equals("RETAIL_PREFERENTIAL_ACHIEVETYPE")) {// 使用条件
                                    // Example: inner keys "1", "2" and "3" yield two conditionMap
                                    // entries. "3" is dropped, and the server's text is never read
                                    // for any of them.
                                    if (sonKey.equals("1")) {
                                        conditionMap.put(sonKey, "满多少元使用");
                                    } else if (sonKey.equals("2")) {
                                        conditionMap.put(sonKey, "满多少件使用");
                                    }

                                }

                                if (key.equals("RETAIL_PREFERENTIAL_QUERYTIME")) {// 优惠券配额类型
                                    quotaTypeMap.put(sonKey, jsonObject3.getString(sonKey));
                                }
                                if (key.equals("RETAIL_PREFERENTIAL_SENDEXPLAIN_MANAGE")) {// 赠送说明
                                    sendExplainListMap.put(sonKey, jsonObject3.getString(sonKey));
                                }
                            }
                        }
                        // Reached only after every entry was read without a throw.
                        if (success != null) {
                            success.onConfigsSuccess(true);
                        }
                    } else {
                        if (success != null) {
                            success.onConfigsSuccess(false);
                        }
                    }
                    // These debug prints run after both a true and a false success flag, but not
                    // after a throw.
                    System.out.println("=====conditionMap==使用条件===" + conditionMap);
                    System.out.println("=====sendExplainMap==赠送说明===" + sendExplainMap);
                    System.out.println("=====typeMap==优惠券类型===" + typeMap);
                    System.out.println("=====quotaTypeMap==优惠券配额类型===" + quotaTypeMap);


                } catch (Exception e) {
                    // Parse errors are printed and reported to the listener as a failure.
                    e.printStackTrace();
                    if (success != null) {
                        success.onConfigsSuccess(false);
                    }
                }
            }
        });

    }

    /**
     * Single listener for both requests of this instance; setSuccess replaces it.
     */
    private onConfigSuccess success;

    public void setSuccess(onConfigSuccess success) {
        this.success = success;
    }

    /**
     * Implementers must provide both methods even if they start only one of the two requests.
     */
    public interface onConfigSuccess {
        public void onConfigsSuccess(boolean isSuccess);

        // 配额获取
        public void onSupplyQuotaSuccess(boolean isSuccess);
    }

    /**
     * 获取配额
     */
    public void getSupplyQuota(final Activity activity) {
        AjaxParams params = new AjaxParams();
        // Reads supplyStoreId from the app's storeInfo at call time; a null storeInfo throws
        // before any request is sent.
        params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);

        FinalHttp http = new FinalHttp();
        http.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);

        http.post("https://supply.example/store/supplyQuota.do",
                params, new AjaxCallBack<String>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        System.out.println("=====获取配额失败=====" + t);
                        if (success != null) {
                            success.onSupplyQuotaSuccess(false);
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        System.out.println("=====获取配额成功=====" + t);
                        try {
                            Gson gson = new Gson();
                            // The TypeToken keeps the generic argument, so Gson builds obj as
                            // SupplyQuotaInfo rather than a plain map.
                            Type type = new TypeToken<BasicAllResponseInfo<SupplyQuotaInfo>>() {
                            }.getType();
                            BasicAllResponseInfo<SupplyQuotaInfo> responseInfo = gson.fromJson(t.toString(),
                                    type);
                            // Only a true success flag replaces MyApp's quotaInfo; otherwise the
                            // old value stays.
                            if (responseInfo.success) {
                                MyApp.getInstance().quotaInfo = responseInfo.obj;
                                if (success != null) {
                                    success.onSupplyQuotaSuccess(true);
                                }
                            } else {
                                if (success != null) {
                                    success.onSupplyQuotaSuccess(false);
                                }
                            }
                            // Runs for both outcomes, so codes such as NO_LOGIN or 506 trigger the
                            // shared dialogs or screens. For the dialog codes the activity has to
                            // be a FragmentActivity.
                            AppErrorCodeUtils.errorCode(
                                    activity, responseInfo.code, responseInfo.msg);

                        } catch (Exception e) {
                            // Any parse problem, or a null result from Gson, ends here and is
                            // reported as a failed quota load.
                            e.printStackTrace();
                            if (success != null) {
                                success.onSupplyQuotaSuccess(false);
                            }
                        }

                    }

                });
    }

}
