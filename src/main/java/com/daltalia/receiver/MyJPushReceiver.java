/*
 * Handles JPush broadcasts. For each one it creates a shared iFlytek speech synthesizer,
 * configures it from the "com.iflytek.setting" preferences, and then acts on the intent action. A
 * received notification is checked against two account texts or read aloud, and is then passed to
 * saveMessage. saveMessage increments unread counters in shared preferences, stores system or
 * order messages in the HN_MESSAGES table and broadcasts a refresh. An opened notification
 * launches LoadRNActivity, and the static synthesizer is released through onDestroy.
 */
package com.daltalia.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.daltalia.app.MyApp;
import com.daltalia.db.DataBaseTool;
import com.daltalia.main.HomeActivity;
import com.daltalia.main.LoadRNActivity;
import com.daltalia.main.MainActivity;
import com.daltalia.model.MessageTableInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.cynovio.base.ActivityCollector;
import com.cynovio.base.AppManager;
import com.cynovio.utils.ConfigUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    // 语音合成对象
    private static SpeechSynthesizer mTts;

    private static Vibrator vibrator;
    // 引擎类型
    private String mEngineType = "cloud";

    // 默认发音人
    private String voicer = "xiaoyan";

    /**
     * Read by setParam for speed, pitch, volume and stream type; onReceive assigns it before
     * calling setParam.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Created the first time saveMessage stores a message and reused for later saves by the same
     * receiver instance.
     */
    private DataBaseTool dbTool;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch below reads its JPush fields from these extras.
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyJPushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(context, null);
        mSharedPreferences = context.getSharedPreferences(
                "com.iflytek.setting", Activity.MODE_PRIVATE);
        // setParam uses both mTts and mSharedPreferences, so it must run after the two assignments
        // above.
        setParam();
        // The action string selects the handling: registration id, custom message, received
        // notification, opened notification, rich push callback or connection change; anything
        // else is only logged.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle
                    .getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyJPushReceiver] 接收Registration Id : " + regId);
            System.out.println("=====极光id=====" + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyJPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);
            System.out.println("=====极光自定义消息=====" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyJPushReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyJPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            System.out.println("=====极光通知的ID=====" + notifactionId);

            // The alert text decides the handling: the approval text sets the cached store status
            // to "1", the other-login text is only printed, and any other text is spoken through
            // mTts with mTtsListener.
            if (bundle.getString(JPushInterface.EXTRA_ALERT).contains("恭喜你，帐号已通过审核")) {
                UserStoreInfo userInfo = MyApp.getInstance().storeInfo;
                // When no store info is cached, nothing is updated.
                if (userInfo != null) {
                    userInfo.status = "1";
                }
            } else if (bundle.getString(JPushInterface.EXTRA_ALERT).contains("你的帐号在其他")) {
                System.out.println("=====你的帐号在其他=====-------------");

            } else {
                System.out.println("=====EXTRA_ALERT=====" + JPushInterface.EXTRA_ALERT);
                // 语音播报通知内容
                mTts.startSpeaking(bundle.getString(JPushInterface.EXTRA_ALERT), mTtsListener);
            }
            // Saving runs for every received notification, whichever alert branch ran, and any
            // exception is printed so the broadcast still completes.
            try {
                System.out.println("==返回json===" + bundle.getString(JPushInterface.EXTRA_EXTRA));
                System.out.println("==返回json===" + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                System.out.println("==返回json===" + bundle.getString(JPushInterface.EXTRA_ALERT));
                // EXTRA_EXTRA is the JSON payload, and the notification title and alert become the
                // stored title and content.
                saveMessage(bundle.getString(JPushInterface.EXTRA_EXTRA), bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE), bundle.getString(JPushInterface.EXTRA_ALERT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyJPushReceiver] 用户点击打开了通知");
            //打开自定义的Activity
            stop();
            Intent i = new Intent(context, LoadRNActivity.class);
            // NEW_TASK is needed because a receiver context is not an Activity; CLEAR_TOP removes
            // the activities above an existing LoadRNActivity in its task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
            // Errors while finishing the collected activities are printed and ignored, after the
            // new activity has already been started.
            try {
                ActivityCollector.finishAllActivity();
            } catch (Exception e) {
                System.err.println("====点击====" + e);
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyJPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // When the extra is missing, the state is logged as false.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyJPushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyJPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Builds a log string with one line per extra. The notification id is read as an int, the
     * connection flag as a boolean, EXTRA_EXTRA is expanded into one line per JSON key, and all
     * others are read as strings. Any exception ends the loop and returns what was built so far.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : bundle.keySet()) {
                if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
                } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
                } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                    // An empty payload is skipped with an info log instead of being parsed.
                    if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                        Log.i(TAG, "This message has no Extra data");
                        continue;
                    }

                    try {
                        // For example, payload {"messageId":"1"} adds a line "key:" plus the
                        // extra's key, followed by ", value: [messageId - 1]".
                        JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                        Iterator<String> it = json.keys();

                        while (it.hasNext()) {
                            String myKey = it.next().toString();
                            sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                        }
                    } catch (JSONException e) {
                        // A parse failure only logs, and the loop goes on to the next key.
                        Log.e(TAG, "Get message extra JSON error!");
                    }

                } else {
                    sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
                }
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {

    }

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {

        // Every callback has an empty body, so speaking runs with no follow-up on begin, progress
        // or completion.
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onCompleted(SpeechError error) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

    };

    public static void stop() {

    }

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);

        // 根据合成引擎设置相应参数
        mTts.setParameter("params", "rdn=2");
        // mEngineType starts as "cloud" and is not reassigned in this class, so the cloud branch
        // is taken: voicer "xiaoyan" with the stored speed, pitch and volume, defaulting to 60, 50
        // and 100.
        if (mEngineType.equals("cloud")) {
            mTts.setParameter("engine_type",
                    "cloud");
            // 设置在线合成发音人
            mTts.setParameter("voice_name", voicer);
            // 设置合成语速
            mTts.setParameter("speed",
                    mSharedPreferences.getString("speed_preference", "60"));
            // 设置合成音调
            mTts.setParameter("pitch",
                    mSharedPreferences.getString("pitch_preference", "50"));
            // 设置合成音量
            mTts.setParameter("volume",
                    mSharedPreferences.getString("volume_preference", "100"));
        } else {
            // The local engine gets an empty voice name.
            mTts.setParameter("engine_type",
                    "local");
            // 设置本地合成发音人
            mTts.setParameter("voice_name", "");
        }

        // 设置播放器音频流类型
        mTts.setParameter("stream_type",
                mSharedPreferences.getString("stream_preference", "3"));

        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");

        // 设置audio编码格式
        mTts.setParameter("audio_format", "wav");

        // 设置合成音频保存路径
        mTts.setParameter("tts_audio_path",
                Environment.getExternalStorageDirectory() + "/msc/tts.wav");
    }

    /**
     * Static, so it can be called without a receiver instance; it stops and destroys whichever
     * synthesizer the last broadcast created, and does nothing if none was created.
     */
    public static void onDestroy() {
        if (null != mTts) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
        }
    }

    /**
     * Holds the last value read for "allnews" by saveMessage.
     */
    int i = 0;

    /**
     * 显示其他地方登陆信息
     */
    public void showOtherPlaceLoginMessage(String content) {
        // With no tracked activity there is nowhere to show the dialog, so the message is dropped.
        if (AppManager.getAppManager().isEmpty()) {
            return;
        }

        Tool.alertDialogShowAndListener(
                AppManager.getAppManager().currentActivity(), "温馨提示", content,
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = AppManager.getAppManager()
                                .currentActivity();
                        // Compared by class name: if the user is already on MainActivity, nothing
                        // happens. Otherwise MainActivity starts with isFinishOtherActivity set,
                        // HomeActivity.isRuning is cleared and auto-login is switched off.
                        String activityName = activity.getClass().getName();
                        if (!activityName.equals(MainActivity.class.getName())) {
                            Intent intent = new Intent(activity,
                                    MainActivity.class);
                            intent.putExtra("isFinishOtherActivity", true);// 重新登录之前结束其他的Activity
                            activity.startActivity(intent);
                            HomeActivity.isRuning = false;
                            ConfigUtils.putBoolean(activity, "isAutoLogin", false);
                        }
                    }
                }, null, null);
    }

    /**
     * 显示审核提示信息
     *
     * @param content 内容
     * @param chkpass 是否通过审核
     */
    public void showAuditingMessage(String content, int chkpass) {
        if (AppManager.getAppManager().isEmpty()) {
            return;
        }
        // The status is written only when the app, user info and store info are all present, while
        // the dialog is shown either way. chkpass 0 gives "1", and any other value, such as 2 or
        // 5, gives "2".
        if (MyApp.getInstance() != null && MyApp.getInstance().userInfo != null
                && MyApp.getInstance().storeInfo != null) {
            if (chkpass == 0) {//1-审核通过，2-审核拒绝
                MyApp.getInstance().storeInfo.status = "1";
            } else {
                MyApp.getInstance().storeInfo.status = "2";
            }
        }
        Tool.alertDialogShowAndListener(
                AppManager.getAppManager().currentActivity(), "温馨提示", content, "确定", null, null, null);
    }


    /**
     * 存储收到的消息 传过来的是json
     * {"createdTime":"1518008093000","messageId":"1","messageType":"TEXT","sendType":"2","titleType":"0"}
     *
     * @param json
     */
    public void saveMessage(String json, String title, String content) {
        // The counter is incremented and stored before any check, so every call counts, even with
        // an empty payload or no logged-in user; for example, a stored 4 becomes 5.
        i = Tool.getIntegerFromSharedPreferences(MyApp.getInstance(), "allnews", 0);
        i++;
        Tool.insertIntegerToSharedPreferences(
                MyApp.getInstance(), "allnews", i);
        MyApp.isMessage = "0";

        // This return comes before the try block, so in this case no refresh broadcast is sent.
        if (TextUtils.isEmpty(json) || MyApp.getInstance().userInfo == null) {
            return;
        }
        try {
            JSONObject pushJson = new JSONObject(
                    json);
            // Only payloads with a non-null messageType are stored; the value itself is not read
            // further.
            if (!pushJson.isNull("messageType")) {

                MessageTableInfo messageTableInfo = new MessageTableInfo();
                //区分订单消息和系统消息 0：消息 1：订单
                String titleType = pushJson.getString("titleType");
                // titleType "0" is a system message and "1" an order message, and the order branch
                // also reads retailOrderId. getString throws on a missing key, which the catch
                // below turns into a printed error with nothing stored.
                if (titleType.equals("0")) {
                    messageTableInfo.uid = MyApp.getInstance().userInfo.supplyUserId;
                    messageTableInfo.content = content;
                    messageTableInfo.title = title;

                    String createTime = pushJson.getString("createdTime");
                    if (createTime != null) {
                        messageTableInfo.createTime = MyTextUtils.getString(createTime);
                    }
                    String msgid = pushJson.getString("messageId");
                    if (createTime != null) {
                        messageTableInfo.msgid = MyTextUtils.getString(msgid);
                    }
                    String msgType = pushJson.getString("titleType");
                    if (createTime != null) {
                        messageTableInfo.msgType = MyTextUtils.getString(msgType);
                    }
                    pushJson.getString("sendType");
                    // Sets the "system" preference to 1 and "all" to 0; the order branch does the
                    // same with "order".
                    Tool.insertIntegerToSharedPreferences(
                            MyApp.getInstance(), "system", 1);
                    Tool.insertIntegerToSharedPreferences(
                            MyApp.getInstance(), "all", 0);
                } else if (pushJson.getString("titleType").equals("1")) {
                    messageTableInfo.uid = MyApp.getInstance().userInfo.supplyUserId;
                    messageTableInfo.content = content;
                    messageTableInfo.title = title;
                    messageTableInfo.createTime = MyTextUtils.getString(pushJson.getString("createdTime"));
                    messageTableInfo.msgid = MyTextUtils.getString(pushJson.getString("messageId"));
                    messageTableInfo.msgType = MyTextUtils.getString(pushJson.getString("titleType"));
                    messageTableInfo.orderFormId = MyTextUtils.getString(pushJson.getString("retailOrderId"));
                    Tool.insertIntegerToSharedPreferences(
                            MyApp.getInstance(), "order", 1);
                    Tool.insertIntegerToSharedPreferences(
                            MyApp.getInstance(), "all", 0);
                } else {
                    // 其他类型的消息不保存
                    return;
                }
                // Building the tool needs the application context from MyApp.
                if (dbTool == null) {
                    dbTool = new DataBaseTool(MyApp.getInstance()
                            .getApplicationContext());
                }
                // uid and msgid are passed as the key columns, with the current user's id and this
                // message's id as their values.
                dbTool
                        .insertOrUpdate(
                                "HN_MESSAGES",
                                messageTableInfo,
                                new String[]{"uid", "msgid"},
                                new String[]{
                                        String.valueOf(MyApp
                                                .getInstance().userInfo.supplyUserId),
                                        messageTableInfo.msgid});
            }
        } catch (Exception e) {
            System.err.println("======保存失败=====" + e);
            e.printStackTrace();
        } finally {
            try {
                // Runs in finally, so the refresh goes out after both a stored message and a
                // failed parse; a failure to send it is printed.
                Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh", MyApp.getInstance());
            } catch (Exception e) {
                System.err.println("======保存失败===222222==" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存最新的消息
     *
     * @param msgId
     * @param type  0 系统  1 订单
     */
    public void saveLastMssageId(String msgId, int type) {
        // type 0 stores under the user id followed by "sp_get_systemMsgid", and any other type
        // under "sp_get_orderMsgid"; for example, user 12 with type 1 writes key
        // "12sp_get_orderMsgid". A logged-in userInfo is required.
        if (type == 0) {
            ConfigUtils.putString(MyApp.getInstance().getApplicationContext(), MyApp.getInstance().userInfo.supplyUserId + "sp_get_systemMsgid", msgId);
        } else {
            ConfigUtils.putString(MyApp.getInstance().getApplicationContext(), MyApp.getInstance().userInfo.supplyUserId + "sp_get_orderMsgid", msgId);
        }

    }


}
