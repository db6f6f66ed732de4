/*
 * Handles the app's account flows against a remote HTTP API: password login, SMS or voice
 * verification code requests with a resend countdown, fetching the store profile, and fetching
 * hot-fix data. Each network method builds a FinalHttp request, posts it asynchronously and reacts
 * in AjaxCallBack methods, which show toasts or dialogs and write results into the shared MyApp
 * instance (userInfo, token, storeInfo, isBookType). The store-profile and hot-fix requests send
 * MyApp.token as a bearer header, and login stores that token on success. A single static
 * QueryCallback is set through instance accessors and notified after several of these requests.
 * JPush alias registration uses an MD5 of the device IMEI.
 */
package com.daltalia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.interfaces.GetHotFixCallback;
import com.daltalia.interfaces.LoginCallback;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.UpdateVersion;
import com.daltalia.model.UserInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.receiver.ExampleUtil;
import com.cynovio.encryption.MD5;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.DevicesUtils;
import com.cynovio.utils.HttpUtils;
import com.cynovio.utils.LogUtil;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Everything here is static except the two callback accessors, and those still read and write the
 * static field.
 */
public class UserUtils {

    private static final String TAG = "UserUtils";

    /**
     * Shared listener fired after login's store-status handling and after store-profile responses;
     * because it is static, setting it through any instance replaces it for every caller.
     */
    private static QueryCallback callback;

    /**
     * Set to false by the login-time store-profile callbacks, both on failure and when a store is
     * stored.
     */
    private static boolean pass = false;

    /**
     * 极光设置Alias结果回调，超时且有网络时重新设置
     */
    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Code 0 means success. For 6002, which its own log text calls a timeout, registration
            // is retried at once when a connection exists and only logged otherwise. Any other
            // code is logged as an error.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (ExampleUtil.isConnected(MyApp.getInstance().getApplicationContext())) {
                        // Re-registers the same alias that login uses: the IMEI hashed by the MD5
                        // helper with argument 1, no tags, and this same callback, so each further
                        // timeout triggers another attempt.
                        JPushInterface.setAliasAndTags(MyApp.getInstance().getApplicationContext(),
                                MD5.get32Md5WithContentAndFrequency(DevicesUtils.getIMEI(MyApp.getInstance().getApplicationContext()), 1),
                                null, mAliasCallback);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
                    break;
            }
        }
    };

    /**
     * Posts the phone, hashed password and hashed device id to the login endpoint, with a buffer
     * dialog shown while the request runs. On success it caches the raw response, stores the user
     * and token in MyApp and saves credentials for auto login. It then either offers a version
     * update or acts on the store status. loginCallback hears success only for status 1 or 4, and
     * failure on a network error, an empty body, a false success flag or a parse error.
     */
    public static void login(final Activity activity,
                                       final String phone, final String psw, final LoginCallback loginCallback) {
        Dialog being_login;
        final String versionID = Tool.getClientVersionName(activity);
        String imei = DevicesUtils.getIMEI(activity);
        // Falls back to a fixed device id when the IMEI is null, so deviceNumber is always filled.
        if (imei == null) {
            imei = "860779037281506";
        }
        being_login = DialogManager.getBufferDialog(activity, activity.getString(R.string.being_login));
        FinalHttp fh = new FinalHttp();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("username", phone);
        // The password is hashed with argument 30 and the device id with argument 1; changing
        // either argument changes the value the server receives.
        ajaxParams.put("password", MD5.get32Md5WithContentAndFrequency(psw, 30));
        ajaxParams.put("deviceNumber", MD5.get32Md5WithContentAndFrequency(imei, 1));
        ajaxParams.put("deviceType", "" + 0);
        ajaxParams.put("currentVersion", versionID);
        // Sets a 5000 ms timeout on this client only.
        fh.configTimeout(5000);
        // The anonymous callback shows and dismisses the dialog through this final copy.
        final Dialog finalBeing_login = being_login;
        fh.post("https://api.example/user/login.do", ajaxParams, new AjaxCallBack<Object>() {

            private ListDataSave listDataSave;

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    ToastUtil.shortToast(activity, "登录失败，请重试！");
                    DialogManager.dismissDialog(finalBeing_login);
                    if (loginCallback != null) {
                        loginCallback.onLoginFail(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog is built earlier but shown only when the request actually starts.
                finalBeing_login.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    DialogManager.dismissDialog(finalBeing_login);
                    // An empty body is handled in the else branch below like a network error.
                    if (!TextUtils.isEmpty(t.toString())) {
                        // The raw login JSON is cached under CheckForUpdatesData before parsing,
                        // so it is saved even if parsing later fails.
                        Tool.insertStringToSharedPreferences(MyApp.getInstance(),"CheckForUpdatesData",t.toString());
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BasicAllResponseInfo<UserInfo>>() {
                            }.getType();
                            BasicAllResponseInfo<UserInfo> userInfoBasicResp = gson.fromJson(t.toString(), type);
                            if (userInfoBasicResp.success) {
                                UserInfo userInfo = userInfoBasicResp.obj;
                                // The user and token are stored globally before any branch, so
                                // later requests carry the new token even when an update dialog
                                // follows.
                                MyApp.getInstance().userInfo = userInfo;
                                MyApp.getInstance().token = userInfo.token;

                                // version has the form number#label. After getStringZero, the part
                                // before # is parsed as a double: "35#3.4" gives 35.0 and label
                                // 3.4, while a value without # yields a one-element array. A
                                // non-numeric part throws, which the catch below turns into a
                                // failed login with auto login disabled.
                                String[] temp=MyTextUtils.getStringZero(userInfo.version).split("#");
                                double newVersionCode = Double.valueOf(temp[0]);
                                int versionCode = Tool.getClientVersionCode(activity);
                                System.out.println("=====userStateDispose===="+newVersionCode+"=========="+versionCode);
                                // Credentials, including the password as typed, are saved and auto
                                // login enabled before the update check, so they persist even when
                                // the update dialog is shown.
                                ConfigUtils.putString(activity, "phone", phone);
                                ConfigUtils.putString(activity, "password", psw);
                                ConfigUtils.putBoolean(activity, "isAutoLogin", true);

                                // The label the user previously chose to postpone; empty if none.
                                String talkToYouLaterVersion= Tool.getStringFromSharedPreferences(MyApp.getInstance(),"TalkToYouLater","");

                                // An update is offered when the server number is higher and either
                                // no label was sent or the label differs from the postponed one.
                                // For example, with server 35#3.4 and client code 34, a postponed
                                // 3.4 skips the dialog, while a postponed 3.3 shows it.
                                if (newVersionCode > versionCode && (temp.length < 2 || !temp[1].equals(talkToYouLaterVersion))) {//判断是否需要更新版本
                                    UpdateVersion info=new UpdateVersion();
                                    info.updateUrl=userInfo.updateUrl;
                                    info.version=userInfo.version;
                                    info.forceUpdate=userInfo.forceUpdate;
                                    info.upgradeInfo=userInfo.upgradeInfo;
                                    // With exactly two parts the label becomes versionID;
                                    // otherwise the fixed "3.3" is used.
                                    if(temp.length==2){
                                        info.versionID=temp[1];
                                    }
                                    else{
                                        info.versionID="3.3";
                                    }

                                    // On this path the store status is not examined and
                                    // loginCallback receives no result from this method.
                                    VersionUpdateUtils update = new VersionUpdateUtils();
                                    update.showUpdateDialog(info, activity);
                                } else {
                                    // Status 3 or 2 shows the review dialog with the server
                                    // message. Status 1 or 4 shows a toast, reports success and
                                    // returns. A null status asks the user to complete their
                                    // profile. Any other value goes to AppErrorCodeUtils.
                                    if ("3".equals(userInfo.storeStatus)) {
                                        DialogManager.inTheReview((FragmentActivity) activity, userInfoBasicResp.msg);
                                    } else if ("2".equals(userInfo.storeStatus)) {
                                        DialogManager.inTheReview((FragmentActivity) activity, userInfoBasicResp.msg);
                                    } else if ("1".equals(userInfo.storeStatus)) {
                                        ToastUtil.shortToast(activity, userInfoBasicResp.msg);
                                        // Status 1 also resets the saved label list under
                                        // list_label_tag to an empty list.
                                        listDataSave = new ListDataSave(activity, "list_label");
                                        ArrayList<String> labelInfoList = new ArrayList<String>();
                                        listDataSave.setDataList("list_label_tag", labelInfoList);
                                        if (loginCallback != null) {
                                            loginCallback.onLoginSuccess("LoginSuccess");
                                        }
                                        // Returning here skips both the shared callback and the
                                        // JPush registration below; the same holds for status 4.
                                        return;
                                    } else if (userInfo.storeStatus==null) {
                                        DialogManager.getMainOrPerfectInfoDialog((FragmentActivity) activity, "您的资料未完善，现在去填写吗？",null);
                                    } else if ("4".equals(userInfo.storeStatus)) {
                                        ToastUtil.shortToast(activity, userInfoBasicResp.msg);
                                        if (loginCallback != null) {
                                            loginCallback.onLoginSuccess("LoginSuccess");
                                        }
                                        return;
                                    } else {
                                        AppErrorCodeUtils.errorCode(activity, userInfoBasicResp.code,
                                                userInfoBasicResp.msg);
                                    }
                                    // The shared callback fires for status 2, 3, null or an
                                    // unknown value, but not for 1 or 4.
                                    if (callback != null) {
                                        callback.onSuccessCallback();
                                    }
                                }
                                // Alias registration follows both the update path and the status
                                // path. Its exceptions are only printed, so they cannot turn a
                                // successful login into a failure.
                                try {
                                    JPushInterface.setAliasAndTags(activity, MD5.get32Md5WithContentAndFrequency(DevicesUtils.getIMEI(activity), 1), null, mAliasCallback);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The server rejected the login: report failure with false, then
                                // let AppErrorCodeUtils handle the code and message.
                                loginCallback.onLoginFail(false);
                                AppErrorCodeUtils.errorCode(activity, userInfoBasicResp.code,
                                        userInfoBasicResp.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while parsing or handling the response disables auto
                            // login and reports failure with false.
                            ConfigUtils.putBoolean(activity, "isAutoLogin",
                                    false);
                            loginCallback.onLoginFail(false);
                        }
                    } else {
                        // An empty body disables auto login, shows the network error and reports
                        // failure with true.
                        ConfigUtils.putBoolean(activity, "isAutoLogin", false);
                        ToastUtil.shortToast(activity,
                                activity.getString(R.string.network_error));
                        loginCallback.onLoginFail(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 检查版本更新
     */
    public static void userStateDispose(FragmentActivity activity, String message, final boolean isNeedJumpToMain) {
        // Repeats login's version check against the cached MyApp user, so userInfo must already be
        // set or this throws. Unlike login, it does not compare the postponed label, so an update
        // is offered whenever the server number is higher.
        final UserInfo userInfo = MyApp.getInstance().userInfo;
        String[] temp=MyTextUtils.getStringZero(userInfo.version).split("#");
        double newVersionCode = Double.valueOf(temp[0]);
        int versionCode = Tool.getClientVersionCode(activity);
        System.out.println("=====userStateDispose===="+newVersionCode+"=========="+versionCode+"==="+isNeedJumpToMain);

        if (newVersionCode > versionCode) {//判断是否需要更新版本
            UpdateVersion info=new UpdateVersion();
            info.updateUrl=userInfo.updateUrl;
            info.version=userInfo.version;
            info.forceUpdate=userInfo.forceUpdate;
            info.upgradeInfo=userInfo.upgradeInfo;
            System.out.println("Tag==="+info.updateUrl+"=="+info.version+"=="+info.forceUpdate+"=="+info.upgradeInfo);
            // Same versionID rule as login: the label after # when there are exactly two parts,
            // else "3.3".
            if(temp.length==2){
                info.versionID=temp[1];
            }
            else{
                info.versionID="3.3";
            }

            VersionUpdateUtils update = new VersionUpdateUtils();
            update.showUpdateDialog(info, activity);
        }
    }

    /**
     * 未填写资料
     */
    public static void userStateNoPerfectInfo(FragmentActivity activity) {
        // Delegates to DialogManager with false as the second argument.
        DialogManager.getNotPerfectDialog(activity, false);
    }

    /**
     * Validates the phone field, starts the countdown on one button while disabling the other,
     * then asks the server for a code of the given type and codeType. Results come back only
     * through handler messages: what 3 on success and 2 on failure or rejection, carrying the
     * server msg when there is one, and 0 when handling throws.
     */
    public static void getVerify(final Context context,
                                 final EditText phoneEdt, final TextView sendVerifyTv, final TextView sound_verify, final Handler handler,
                                 final Timer timer, final String type, final String codeType) {
        String phone = phoneEdt.getText().toString().trim();
        // Returns silently when offline; HttpUtils receives the network error text.
        if (!HttpUtils.isNetworkConnected(context, context.getString(R.string.network_error))) {
            return;
        }
        // Only an 11-character trimmed number is sent. An empty field and any other length each
        // get their own toast and no request.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            // codeType 1 counts down on sendVerifyTv with message 1 and disables the voice button.
            // codeType 2 counts down on sound_verify with message 6 and disables the text button.
            // Any other codeType still sends the request, with no countdown.
            if ("1".equals(codeType)) {
                sound_verify.setEnabled(false);
                sendVerify(sendVerifyTv, timer, handler, 1);
            } else if ("2".equals(codeType)) {
                sendVerifyTv.setEnabled(false);
                sendVerify(sound_verify, timer, handler, 6);
            }
            AjaxParams params = new AjaxParams();
            FinalHttp fh = new FinalHttp();
            params.put("username", phone);
            params.put("type", type);
            params.put("codeType", codeType);

            fh.post("https://api.example/user/createCode.do", params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        ToastUtil.shortToast(context, "获取验证码失败");
                        handler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        if (TextUtils.isEmpty(t)) {
                            handler.sendEmptyMessage(2);
                        } else {
                            JSONObject phoneJo = new JSONObject();
                            phoneJo.put("username", phone);
                            JSONObject jo = new JSONObject(t);
                            boolean flag = jo.optBoolean("success", false);
                            // what is 3 when success is true and 2 otherwise, including a missing
                            // flag. obj is msg, or an empty string when msg is absent.
                            handler.sendMessage(Message.obtain(handler, flag ? 3 : 2, jo.optString("msg", "")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }

                }
            });
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.shortToast(context, "请先填写手机号");
        } else {
            ToastUtil.shortToast(context,
                    context.getString(R.string.phone_error));
        }
    }

    /**
     * Disables the button, shows the 60-second text and posts verifyMsg to the handler every 1000
     * ms, starting immediately, until the Timer is cancelled. java.util.Timer throws
     * IllegalStateException when scheduling on a cancelled Timer, so each countdown needs a fresh
     * Timer.
     */
    public static void sendVerify(final TextView sendVerifyTv, final Timer timer, final Handler handler, final int verifyMsg) {
        sendVerifyTv.setEnabled(false);
        sendVerifyTv.setText("60秒后重发");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(verifyMsg);
            }
        }, 0, 1000);
    }

    /**
     * Interprets handler messages. what 1 computes maxTime minus one: while the result is positive
     * it shows that many seconds, and otherwise it cancels the timer and restores the button. For
     * example, maxTime 60 shows "59秒后重发", while maxTime 1 gives 0 and restores the button. what 2
     * and 3 log and toast msg.obj. what 0 breaks out to the network-error toast. It returns false
     * only for unhandled what values.
     */
    private static boolean getVerifyMsg(Context context, Message msg, TextView sendVerifyTv, Timer timer, int maxTime) {
        switch (msg.what) {
            case 0:
                break;
            case 1:
                int time = maxTime - 1;
                if (time > 0) {
                    sendVerifyTv.setText(time + "秒后重发");
                    break;
                }
                if (timer != null) {
                    timer.cancel();
                }
                sendVerifyTv.setEnabled(true);
                sendVerifyTv.setText("获取验证码");
                return true;
            case 2:
                LogUtil.e(msg.obj);
                ToastUtil.shortToast(context, msg.obj + "");
                return true;
            case 3:
                LogUtil.e(msg.obj);
                ToastUtil.shortToast(context, msg.obj + "");
                return true;
            default:
                return false;
        }
        LogUtil.e(msg.obj);
        ToastUtil.shortToast(context, context.getString(R.string.network_error));
        return true;
    }

    /**
     * Fetches the store list with the bearer token and keeps the first entry as MyApp.storeInfo.
     * Store status 3 shows the in-review dialog and status 2 the not-perfect dialog. On failure it
     * hands the same params and URL to NetworkUtils.loadNetwork.
     */
    public static void getInformation(final Activity activity) {
        final NetworkUtils networkUtils = new NetworkUtils();
        final AjaxParams ajaxParams = new AjaxParams();
        final FinalHttp fh=new FinalHttp();
        // The token is read from MyApp at call time; a null token is concatenated as the text
        // "Bearer null".
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);
        fh.post("https://api.example/store/storeInfoList.do", ajaxParams, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                networkUtils.loadNetwork(UserStoreInfo.class, true,
                        activity, ajaxParams, "https://api.example/store/storeInfoList.do");
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    System.out.println("====查询资料====="+t);
                    Gson gson = new Gson();
                    Type type = new TypeToken<BasicAllResponseInfo<ArrayList<UserStoreInfo>>>() {
                    }.getType();
                    BasicAllResponseInfo<ArrayList<UserStoreInfo>> info = gson.fromJson(t.toString(), type);
                    // Only the first store is used. A null or empty list leaves the previous
                    // storeInfo in place and shows no error.
                    if (info.success && info.obj != null && !info.obj.isEmpty()) {
                        MyApp.getInstance().storeInfo = info.obj.get(0);
                        MyApp.getInstance().isBookType = info.obj.get(0).isBookType;
                        if("3".equals(MyApp.getInstance().storeInfo.status)){
                            DialogManager.inTheReview((FragmentActivity)activity, "你的帐号正在审核中,请耐心等待");
                        }
                        else  if("2".equals(MyApp.getInstance().storeInfo.status)){
                            DialogManager.getNotPerfectDialog((FragmentActivity)activity, false);
                        }
                    } else if (!info.success) {
                        AppErrorCodeUtils.errorCode(activity, info.code, info.msg);
                    }

                    // Fires after any parsed response, including an empty list or a server
                    // rejection, but not when parsing throws.
                    if(callback!=null){
                        callback.onSuccessCallback();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录时获取店铺资料
     */
    public static void getInformationInLogin(final Activity activity) {
        // Same request as getInformation but without status dialogs or error-code handling. It
        // only stores the first store and clears pass on failure or on a non-empty success.
        final NetworkUtils networkUtils = new NetworkUtils();
        final AjaxParams ajaxParams = new AjaxParams();
        final FinalHttp fh=new FinalHttp();
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);
        fh.post("https://api.example/store/storeInfoList.do", ajaxParams, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                pass=false;
                super.onFailure(t, errorNo, strMsg);
                networkUtils.loadNetwork(UserStoreInfo.class, true, activity, ajaxParams, "https://api.example/store/storeInfoList.do");
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    System.out.println("====查询资料====="+t);
                    Gson gson = new Gson();
                    Type type = new TypeToken<BasicAllResponseInfo<ArrayList<UserStoreInfo>>>() {
                    }.getType();
                    BasicAllResponseInfo<ArrayList<UserStoreInfo>> info = gson.fromJson(t.toString(), type);
                    if (info.success && info.obj != null && !info.obj.isEmpty()) {
                        pass=false;
                        MyApp.getInstance().storeInfo = info.obj.get(0);
                        MyApp.getInstance().isBookType=info.obj.get(0).isBookType;
                    }

                    if(callback!=null){
                        callback.onSuccessCallback();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取店铺资料，成功后回调登录成功
     */
    public static void getInformationInLoginSuccess(final Activity activity, final LoginCallback loginCallback) {
        // Turns the store fetch into a login outcome. A true server flag stores the first store
        // and reports LoginSuccess, a false flag reports failure with false, and a transport
        // failure reports failure with true after handing the request to loadNetwork.
        final NetworkUtils networkUtils = new NetworkUtils();
        final AjaxParams ajaxParams = new AjaxParams();
        final FinalHttp fh=new FinalHttp();
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);
        fh.post("https://api.example/store/storeInfoList.do", ajaxParams, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                pass=false;
                super.onFailure(t, errorNo, strMsg);
                networkUtils.loadNetwork(UserStoreInfo.class, true, activity, ajaxParams, "https://api.example/store/storeInfoList.do");
                if (loginCallback!=null){
                    loginCallback.onLoginFail(true);
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    System.out.println("====查询资料====="+t);
                    Gson gson = new Gson();
                    Type type = new TypeToken<BasicAllResponseInfo<ArrayList<UserStoreInfo>>>() {
                    }.getType();
                    BasicAllResponseInfo<ArrayList<UserStoreInfo>> info = gson.fromJson(t.toString(), type);
                    // The server flag alone decides this branch, so obj must hold at least one
                    // store. Otherwise get(0) throws, the catch below runs, and neither
                    // loginCallback nor the shared callback is called.
                    if (info.success) {
                        pass=false;
                        MyApp.getInstance().storeInfo = info.obj.get(0);
                        MyApp.getInstance().isBookType=info.obj.get(0).isBookType;
                        if (loginCallback!=null){
                            loginCallback.onLoginSuccess("LoginSuccess");
                        }
                    } else if (loginCallback!=null){
                        loginCallback.onLoginFail(false);
                    }

                    if(callback!=null){
                        callback.onSuccessCallback();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 热更新
     */
    public static void getHotfixVersion(final Activity activity, final GetHotFixCallback getHotFixCallback) {
        // Shows the buffer dialog while posting devType 0 and modeType 1 with the bearer token,
        // then passes the raw response object to the callback.
        Dialog being_login=DialogManager.getBufferDialog(activity, activity.getString(R.string.being_login));
        NetworkUtils networkUtils = new NetworkUtils();
        AjaxParams ajaxParams = new AjaxParams();
        FinalHttp fh=new FinalHttp();
        ajaxParams.put("devType", "0");
        ajaxParams.put("modeType", "1");
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);
        fh.post("https://api.example//version/getPageInfo.do", ajaxParams, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
                super.onStart();
                being_login.show();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                being_login.dismiss();
                if (getHotFixCallback!=null){
                    // Failure also calls onHotFixSuccess, with an empty string, so callers can
                    // tell it apart from a real response only by that value.
                    getHotFixCallback.onHotFixSuccess("");
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                being_login.dismiss();
                System.out.println("====热更新====="+t);
                if (getHotFixCallback!=null){
                    getHotFixCallback.onHotFixSuccess(t);
                }
            }
        });
    }

    /**
     * Instance accessors for the static callback; every UserUtils instance reads and replaces the
     * same field.
     */
    public QueryCallback getCallback() {
        return callback;
    }

    public void setCallback(QueryCallback callback) {
        UserUtils.callback = callback;
    }

    /**
     * Receives no arguments; listeners must read MyApp to see what the request stored.
     */
    public interface QueryCallback {
        void onSuccessCallback();
    }
}
