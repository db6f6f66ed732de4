/*
 * Exposes native Android features to React Native JavaScript under the module name
 * "RNBridgeModule": each @ReactMethod can be called from JS and either acts on the foreground
 * activity, shows a native dialog, updates shared state, or sends a broadcast. Results go back to
 * JS asynchronously through Callback arguments, while native code pushes events to JS with
 * sendEvent. Shared state sits in the MyApp singleton (reactContext, token, storeInfo, userInfo)
 * and in SharedPreferences through ConfigUtils and Tool. Native code that reads storeInfo or
 * userInfo therefore sees data only after JS has called userInfo or refreshStoreInfo. Broadcast
 * methods put "com.daltalia." in front of the action, so only receivers registered for that full
 * action get the request.
 */
package com.daltalia.app;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.main.CompleteDataActivity;
import com.daltalia.main.HomeActivity;
import com.daltalia.main.MainActivity;
import com.daltalia.main.R;
import com.daltalia.model.UserInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.AlignTextView;
import com.daltalia.utils.ResolveJsonHelper;
import com.daltalia.utils.SerializableMap;
import com.daltalia.utils.Tool;
import com.daltalia.utils.UiUtils;
import com.cynovio.base.ActivityCollector;
import com.cynovio.encryption.MD5;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.DevicesUtils;
import com.cynovio.utils.DialogUtil;
import com.cynovio.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RNtoAndroid extends ReactContextBaseJavaModule {
    /**
     * 是否是原生向react-native进行的跳转
     */
    public static boolean RNTOANDROID = false;

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.RNBridgeModule, so renaming this string breaks
        // every JS caller.
        return "RNBridgeModule";
    }

    /**
     * Each time React Native builds this module, the stored context on MyApp is replaced. Code
     * that holds MyApp.reactContext should read it fresh rather than keep an old copy.
     */
    public RNtoAndroid(ReactApplicationContext reactContext) {
        super(reactContext);
        // 保存react上下文到MyApp全局对象
        MyApp.getInstance().reactContext = reactContext;
    }

    /**
     * 发送消息到JS端
     *
     * @param reactContext react上下文
     * @param eventName    事件名称
     * @param params       参数
     */
    public static void sendEvent(ReactContext reactContext,
                                 String eventName,
                                 WritableMap params) {
        // A null context, for example before the bridge is ready, drops the event without error
        // instead of throwing.
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    /**
     * RN显示Toast消息
     *
     * @param msg 需要显示的消息内容
     */
    @ReactMethod
    public void RNToToast(String msg) {
        // Uses the application context rather than the current activity, so the toast can show
        // even when no activity is in front.
        ToastUtil.longToast(getReactApplicationContext(), msg);
    }

    /**
     * RN通知原生杀掉APP
     */
    @ReactMethod
    public void RNToKillapp() {
        // Tracked activities are finished before the process is killed. RNToExit repeats the same
        // three steps.
        ActivityCollector.finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * VCT推送页面返回
     */
    @ReactMethod
    public void vctPopBack() {
        // Finishes whichever activity is currently in front, just as RNToPop does.
        getCurrentActivity().finish();
    }

    /**
     * 跳转至登陆页面
     */
    @ReactMethod
    public void RNToPopLogin() {
        Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
        // updatePhoneSuccess and popToLoginAndCancelAutoLogin build the same intent with the same
        // extra.
        intent.putExtra("isFinishOtherActivity", true);
        getCurrentActivity().startActivity(intent);
    }

    /**
     * 跳转至完善信息页面
     */
    @ReactMethod
    public void NoFinishStoreMsg() {
        Tool.startOtherActivityToLeftOut(getCurrentActivity(), CompleteDataActivity.class);
    }

    /**
     * 处理接口返回的code & message，登陆失效时跳转至登陆页面
     *
     * @param code
     * @param msg
     */
    @ReactMethod
    public void checkServerResponseCode(String code, String msg) {
        // Only these four exact, case-sensitive codes force a logout. A null or empty code, or any
        // other code, does nothing.
        if (!TextUtils.isEmpty(code)) {
            if (code.equals("ILLEGAL_ACCESS") ||
                    code.equals("INVILID_TOKEN") ||
                    code.equals("NO_LOGIN") ||
                    code.equals("USER_LOCKED")) {
                // Concatenating with "" turns a null msg into the text "null" instead of throwing.
                ToastUtil.shortToast(getCurrentActivity(), "" + msg);
                // 退出登陆，清除自动登录标志
                ConfigUtils.putBoolean(getCurrentActivity(), "isAutoLogin", false);
                // 退出应用跳转至登陆页面
                RNToPopLogin();
            }
        }
    }

    /**
     * 显示提交成功弹框
     */
    @ReactMethod
    public void getUserPerfectInfoFinishDialogToLogin(String msg, final Callback callback) {
        final View view = View.inflate(getCurrentActivity(), R.layout.prompt_layout_userperfectinfo_finish, null);
        final Dialog dialog = DialogUtil.showDiyDialog(getCurrentActivity(), view);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText("提交成功");
        TextView content = (TextView) view.findViewById(R.id.content);
        // JS sends the two characters backslash and n; these become real line breaks, so "a\\nb"
        // shows on two lines.
        String sourceContent = msg.replace("\\n", "\n");
        // Matches at least three digits, then any digits, hyphens or spaces, and must end on a
        // digit. For "Call 400-123 4567 today" the match is "400-123 4567".
        String regex = "\\d{3,}[\\d\\- ]*\\d+";
        Pattern patternPhone = Pattern.compile(regex);
        Matcher matcherPhone = patternPhone.matcher(sourceContent);
        String phoneContent = "";
        // Only the first match is highlighted. With no match, an empty string goes to
        // getColorText.
        if (matcherPhone.find()) {
            phoneContent = matcherPhone.group();
        }
        SpannableStringBuilder spannableString = UiUtils.getColorText(sourceContent, phoneContent, 0xff30c261);
        content.setText(spannableString);
        final TextView btn_goHomePage = (TextView) view.findViewById(R.id.affirm);
        btn_goHomePage.setText("我知道了");
        btn_goHomePage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback fires before the dialog closes, and the dialog is dismissed
                        // so the button cannot invoke it twice, since a React Native callback may
                        // be invoked only once.
                        callback.invoke(true);
                        dialog.dismiss();
                    }
                });
        // The guard keeps show from being called again if showDiyDialog has already displayed the
        // dialog.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示原生alertViewDialog
     */
    @ReactMethod
    public void showAlertDialog(String content, String sureMsg, String cancelMsg, final Callback callback) {
        try {
            // Only a null cancelMsg picks the one-button form, with cancel hidden and sure
            // reporting true. An empty string "" still shows two buttons, with a blank cancel
            // label.
            if (cancelMsg == null) {
                final View view = View.inflate(getCurrentActivity(), R.layout.abnormal_stock_prompt, null);
                final Dialog dialog = DialogUtil.showDiyDialog(getCurrentActivity(), view);
                AlignTextView contentTv = (AlignTextView) view.findViewById(R.id.content);
                contentTv.setText(content);
                TextView cancel = (TextView) view.findViewById(R.id.give_up);
                cancel.setVisibility(View.GONE);
                TextView sure = (TextView) view.findViewById(R.id.continues);
                sure.setText(sureMsg);
                sure.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.invoke(true);
                                dialog.dismiss();
                            }
                        });
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                final View view = View.inflate(getCurrentActivity(), R.layout.abnormal_stock_prompt, null);
                final Dialog dialog = DialogUtil.showDiyDialog(getCurrentActivity(), view);
                AlignTextView contentTv = (AlignTextView) view.findViewById(R.id.content);
                contentTv.setText(content);
                TextView cancel = (TextView) view.findViewById(R.id.give_up);
                cancel.setText(cancelMsg);
                cancel.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.invoke(false);
                                dialog.dismiss();
                            }
                        });
                TextView sure = (TextView) view.findViewById(R.id.continues);
                sure.setText(sureMsg);
                sure.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.invoke(true);
                                dialog.dismiss();
                            }
                        });
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            // Any failure while inflating or wiring the views reports false, the same value a
            // cancel press sends, so JS treats an error as a refusal.
            callback.invoke(false);
        }
    }

    /**
     * 显示原生alertViewDialog
     */
    @ReactMethod
    public void showAlertDialogWithRedSureBtn(String title, String content, String sureMsg, String canclaMsg, final Callback callback) {
        try {
            final View view = View.inflate(getCurrentActivity(), R.layout.abnormal_stock_prompt, null);
            final Dialog dialog = DialogUtil.showDiyDialog(getCurrentActivity(), view);
            AlignTextView contentTv = (AlignTextView) view.findViewById(R.id.content);
            contentTv.setText(content);
            TextView text = (TextView) view.findViewById(R.id.text);
            // Null title, cancel or sure texts show as "null" because of the "" + concatenation.
            text.setText("" + title);
            TextView cancel = (TextView) view.findViewById(R.id.give_up);
            cancel.setText("" + canclaMsg);
            cancel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.invoke(false);
                            dialog.dismiss();
                        }
                    });
            TextView sure = (TextView) view.findViewById(R.id.continues);
            // Only the confirm label is tinted, with R.color.red. The cancel button keeps the
            // layout's own styling.
            sure.setTextColor(ContextCompat.getColor(getCurrentActivity(), R.color.red));
            sure.setText("" + sureMsg);
            sure.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.invoke(true);
                            dialog.dismiss();
                        }
                    });
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            callback.invoke(false);
        }
    }

    /**
     * RN询问是否有未读取的消息
     */
    @ReactMethod
    public void selectNotReadMessageCount(Callback callback) {
        // Reads the count stored under "allnews" and returns 0 if it has never been saved.
        int allnews = Tool.getIntegerFromSharedPreferences(MyApp.getInstance(), "allnews", 0);
        callback.invoke(allnews);
    }

    /**
     * 通知原生下载apk升级包
     */
    @ReactMethod
    public void openUrl(String url) {
        // The test is case-sensitive and does not check for a dot, so "x.APK" is ignored and any
        // URL ending in "apk" is forwarded. Other URLs do nothing.
        if (url.endsWith("apk")) {
            Intent intent = new Intent();
            // A receiver for this action gets the "downApk" action extra plus the URL to download.
            intent.setAction("com.daltalia.PersonCenter");
            Bundle b = new Bundle();
            b.putString("action", "downApk");
            b.putString("url", url);
            intent.putExtras(b);
            MyApp.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * 发送带action的广播通知
     */
    @ReactMethod
    public void postNotification(String action) {
        Intent intent = new Intent();
        // For action "refresh" the broadcast action becomes "com.daltalia.refresh", and the bare
        // name is also put in the "action" extra.
        intent.setAction("com.daltalia." + action);
        Bundle b = new Bundle();
        b.putString("action", action);
        intent.putExtras(b);
        MyApp.getInstance().sendBroadcast(intent);
    }

    /**
     * 发送带参数的广播通知
     */
    @ReactMethod
    public void postNotificationWithParams(String action, ReadableMap info) {
        Intent intent = new Intent();
        intent.setAction("com.daltalia." + action);
        Bundle b = new Bundle();
        b.putString("action", action);
        SerializableMap myMap = new SerializableMap<>();
        // The map is cast so toHashMap can be used, then copied into a SerializableMap so the
        // Bundle can carry it with putSerializable under "info".
        myMap.putAll(((ReadableNativeMap) info).toHashMap());
        b.putSerializable("info", myMap);
        intent.putExtras(b);
        MyApp.getInstance().sendBroadcast(intent);
    }

    /**
     * 校验当前密码是否正确
     *
     * @param pwd
     */
    @ReactMethod
    public void verifyLoginPwd(String pwd, Callback callback) {
        String saveOldPwd = ConfigUtils.getString(MyApp.getInstance(), "password", "");
        // An empty pwd always returns false, even when the stored password is empty, as it is
        // right after updatePhoneSuccess clears it.
        if (!TextUtils.isEmpty(pwd) && pwd.equals(saveOldPwd)) {
            callback.invoke(true);
        } else {
            callback.invoke(false);
        }

    }

    /**
     * 更换手机号之后重新登录, 需要从本地数据中获取更换之后的新手机号
     *
     * @param newPhone
     */
    @ReactMethod
    public void updatePhoneSuccess(String newPhone) {
        // 更换SharedPreferences中的登陆手机号
        ConfigUtils.putString(MyApp.getInstance(), "phone", newPhone);
        // 清空SharedPreferences中的登陆密码
        ConfigUtils.putString(MyApp.getInstance(), "password", "");
        // 跳转到主页面，触发退出登陆
        Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
        // Runs after the new phone is saved and the stored password is cleared, so the login
        // screen sees the new number with no saved password.
        intent.putExtra("isFinishOtherActivity", true);
        getCurrentActivity().startActivity(intent);
    }

    /**
     * 更换联系人方式，需要更改全局的临时变量
     *
     * @param newPhone
     */
    @ReactMethod
    public void updateContactPhoneSuccess(String newPhone) {
        // Changes only the in-memory store info and saves nothing. If no store info is loaded, the
        // call does nothing.
        if (MyApp.getInstance().storeInfo != null) {
            MyApp.getInstance().storeInfo.phone = newPhone;
        }
    }

    /**
     * 手动更新一下全局的认证状态
     */
    @ReactMethod
    public void updateAuthStatusSuccess() {
        if (MyApp.getInstance().userInfo != null) {
            // Status is kept as the string "1", not a number, to match the field's type.
            MyApp.getInstance().userInfo.authStatus = "1";
        }
    }

    /**
     * 更新全局的余额
     *
     * @param balance
     */
    @ReactMethod
    public void refreshBalance(float balance) {
        if (MyApp.getInstance().storeInfo != null) {
            // Stored as text through float concatenation, so 12.5 becomes "12.5" and 100 becomes
            // "100.0".
            MyApp.getInstance().storeInfo.balance = "" + balance;
        }
    }

    /**
     * 打开相册或照相
     *
     * @param action
     * @param info
     */
    @ReactMethod
    public void openCameraOrPicker(String action, ReadableMap info) {
        // Builds the same broadcast as postNotificationWithParams: an action with the
        // "com.daltalia." prefix plus a serializable "info" map.
        Intent intent = new Intent();
        intent.setAction("com.daltalia." + action);
        Bundle b = new Bundle();
        b.putString("action", action);
        SerializableMap myMap = new SerializableMap<>();
        myMap.putAll(((ReadableNativeMap) info).toHashMap());
        b.putSerializable("info", myMap);
        intent.putExtras(b);
        MyApp.getInstance().sendBroadcast(intent);
    }

    /**
     * 显示完善用户信息弹框
     *
     * @param msg
     */
    @ReactMethod
    public void showCompleteInfoDialog(String msg) {
        Intent intent = new Intent();
        // Uses a fixed full action rather than the prefix scheme. The bare name
        // "showCompleteDialog" and the message travel as extras.
        intent.setAction("com.daltalia.CompleteData_showCompleteDialog");
        Bundle b = new Bundle();
        b.putString("action", "showCompleteDialog");
        b.putString("msg", msg);
        intent.putExtras(b);
        MyApp.getInstance().sendBroadcast(intent);
    }

    /**
     * 对两个内容分别进行指定次数的MD5加密
     *
     * @param signContent
     * @param paramsContent
     * @param frequency
     * @param callback
     */
    @ReactMethod
    public void getMd5WithDoubleContentAndFrequency(String signContent, String paramsContent, int frequency, Callback callback) {

        String Md5Text = signContent;
        String Md5Text2 = paramsContent;
        // Each pass feeds the previous output back into MD5.getMessageDigest, so frequency 2 gives
        // digest(digest(x)) for each input. Zero or a negative value returns both inputs
        // unchanged.
        for (int i = 0; i < frequency; i++) {
            Md5Text = MD5.getMessageDigest(Md5Text);
            Md5Text2 = MD5.getMessageDigest(Md5Text2);
        }
        callback.invoke(Md5Text, Md5Text2);
    }

    /**
     * 对单个内容进行指定次数的MD5加密
     *
     * @param originMd5Content
     * @param frequency
     * @param callback
     */
    @ReactMethod
    public void getMd5WithContentAndFrequency(String originMd5Content, int frequency, Callback callback) {

        String Md5Text = originMd5Content;
        // Same chaining as the two-input version. With frequency 3 the result is
        // digest(digest(digest(originMd5Content))).
        for (int i = 0; i < frequency; i++) {
            Md5Text = MD5.getMessageDigest(Md5Text);
        }
        callback.invoke(Md5Text);
    }

    /**
     * 退出至登陆页面，取消自动登陆
     */
    @ReactMethod
    public void popToLoginAndCancelAutoLogin() {

        // 跳转到主页面，触发退出登陆
        Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
        intent.putExtra("isFinishOtherActivity", true);
        // The login screen is started before this activity is finished, so the task always has an
        // activity to show.
        getCurrentActivity().startActivity(intent);

        // 将HomeActivity修改为not in running
        HomeActivity.isRuning = false;

        // 退出登陆，清除自动登录标志
        ConfigUtils.putBoolean(getCurrentActivity(), "isAutoLogin", false);

        // 杀掉此页面
        getCurrentActivity().finish();
    }

    /**
     * 保存全局的店铺信息
     *
     * @param storeJson
     */
    @ReactMethod
    public void refreshStoreInfo(String storeJson) {
        // Replaces the global store info entirely with whatever the parser returns, rather than
        // merging fields.
        UserStoreInfo modelInfo = ResolveJsonHelper.getModel(storeJson, UserStoreInfo.class);
        MyApp.getInstance().storeInfo = modelInfo;
    }

    /**
     * 打开拨打电话的功能
     *
     * @param phone
     */
    @ReactMethod
    public void androidCallPhone(String phone) {
        // ACTION_CALL places the call at once instead of opening the dialer, and Android requires
        // the CALL_PHONE permission for it.
        Intent phoneIntent = new Intent("android.intent.action.CALL",
                Uri.parse("tel:" + phone));
        //启动
        getCurrentActivity().startActivity(phoneIntent);
    }

    @ReactMethod
    public void getCurrentHotVersion(Callback callback) {
        // When the version file is missing or empty, "1.0.1" is reported instead.
        String current_version = readHotFixVersion(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix_version);
        if (current_version == null || current_version.length() <= 0) {
            current_version = "1.0.1";
        }
        callback.invoke(current_version);
    }

    @ReactMethod
    public void getCurrentAppVersion(Callback callback) {
        String version = Tool.getVersionName(getReactApplicationContext());
        callback.invoke(version);
    }

    /**
     * Makes sure the update directory and the fixed version file exist, so on first run it reads
     * an empty file and returns "". Content is then read from filePath as GBK text.
     */
    public String readHotFixVersion(String filePath) {
        String content = "";
        try {
            File dict = new File(MyApp.JS_BUNDLE_REACT_UPDATE_PATH);
            if (!dict.exists()) {
                dict.mkdirs();
            }
            File file = new File(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix_version);
            if (!file.exists()) {
                file.createNewFile();
            }
            InputStream instream = new FileInputStream(filePath);
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream, "GBK");
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    // Line breaks are dropped when lines are joined, so a file holding "1.0.2" and
                    // a newline returns "1.0.2".
                    content += line;
                }
                instream.close();
            }
        } catch (Exception e) {
            // Any error is logged and whatever was read so far is returned, possibly "".
            Log.d("TestFile", "The File doesn't not exist.");
        }
        return content;
    }

    /**
     * RN通知原生退出app
     */
    @ReactMethod
    public void RNToExit() {
        // Identical to RNToKillapp: finish tracked activities, then end the process.
        ActivityCollector.finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * RN通知原生关闭当前页面
     */
    @ReactMethod
    public void RNToPop() {
        // Closes only the foreground activity. Other activities stay on the back stack.
        getCurrentActivity().finish();
    }

    /**
     * 密码明文加密后和设备号加密后返回给RN
     */
    @ReactMethod
    public void RNToDealPasswordAndDeviceNumber(String passWord, Callback callback) {
        // 进行设备号MD5加密
        String deviceNumber = MD5.getMessageDigest(DevicesUtils.getIMEI(getReactApplicationContext()));
        // 进行密码超级加密
        String password = MD5.superEncryption(passWord);
        // 设置需要传递给RN的数据
        WritableMap event = Arguments.createMap();
        // JS reads the results under the keys "password" and "deviceNumber". The device number is
        // the MD5 digest of the value from DevicesUtils.getIMEI.
        event.putString("password", password);
        event.putString("deviceNumber", deviceNumber);

        callback.invoke(event);
    }

    /**
     * 登录成功之后获取到的用户信息
     */
    @ReactMethod
    public void userInfo(String json) {
        JSONObject jsonObj = JSONObject.parseObject(json);
        // The JSON must contain "token" and "username". A missing key makes get return null, and
        // toString then throws.
        MyApp.getInstance().token = jsonObj.get("token").toString();
        // The login name is saved under the same "phone" key that updatePhoneSuccess overwrites.
        ConfigUtils.putString(getReactApplicationContext(), "phone", jsonObj.get("username").toString());
        // 解析用户数据
        Gson gson = new Gson();
        Type type = new TypeToken<UserStoreInfo>() {
        }.getType();
        // The whole login JSON is parsed twice, once into UserStoreInfo and once into UserInfo, so
        // each model takes the fields it declares.
        UserStoreInfo UserStoreInfo1 = gson.fromJson(json, type);
        MyApp.getInstance().storeInfo = UserStoreInfo1;
        MyApp.getInstance().userInfo = gson.fromJson(json, UserInfo.class);
    }


}
