/*
 * Lets the user top up the store wallet for the saved phone number by picking a preset amount or
 * typing one, choosing Alipay or WeChat, and sending a prepaid order. loadData registers a local
 * broadcast receiver, reads the device number, asks the server which pay channels are open and
 * wires up the views; queryDictionaries then shows or disables the channel rows. Clicks keep money
 * and the static type in step with what is selected, and the recharge button checks both before
 * loadRechargeInfo posts the order. Alipay results come back to mHandler from a worker thread,
 * while a WeChat success arrives later as the WXPAY_SUCCESS_ACTION broadcast. Both paths open the
 * result screen and ask the React Native side to refresh the balance.
 */
package com.daltalia.fragment.platformservice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.app.RNtoAndroid;
import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;
import com.daltalia.main.platformservice.RechargeResultActivity;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.RechargeWayInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.pay.alipay.PayResult;
import com.daltalia.pay.wxpay.WeixinPay;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.DevicesUtils;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 1 备注：充值
 */
public class RechargeFragment extends BaseTitleFinishFragment implements View.OnClickListener {
    /**
     * what value that mHandler matches to handle an Alipay pay result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private Button mRecharge_title_left_btn;
    private TextView mTv_one;
    private TextView mTv_two;
    private TextView mTv_five;
    private TextView mTv_ten;
    private TextView mTv_twenty;
    private RelativeLayout mRl_payway;
    private RelativeLayout mRl_wxpayway;
    private EditText mEt_other;
    private ImageView mIv_payway_selected;
    private ImageView mIv_wxpayway_selected;
    private Button mBtn_recharge;
    private boolean isSelected = false;
    private String mPhone;
    /**
     * Amount sent to the server, kept as text. Preset taps write fixed values such as 50.00,
     * typing writes the field text, and the recharge button resets it to null when nothing is
     * chosen.
     */
    private String money;
    private String imei;
    /**
     * Pay channel code sent as the type parameter and used to pick the pay path: 1 for Alipay, 2
     * for WeChat. It is static, so the last choice outlives this fragment instance. It starts at
     * -1 until a row is tapped or queryDictionaries preselects one.
     */
    private static String type = "-1";
    /**
     * Loading dialog for the recharge request; the request callbacks dismiss it.
     */
    private Dialog dialog;
    /**
     * Local broadcast action this fragment listens for to learn that a WeChat payment succeeded.
     */
    public static final String WXPAY_SUCCESS_ACTION = "android.intent.action.daltalia_wxPaySuccess";
    /**
     * Constant sent as reqSource with every recharge request.
     */
    private final String reqSource = "supply";
    private TextView mTv_recharge_number;


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is created only in registerReceiver, so these null checks cover a fragment
        // destroyed before loadData ran.
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
    }

    LocalBroadcastManager broadcastManager;
    IntentFilter intentFilter;
    BroadcastReceiver mReceiver;

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app reach the receiver; it
     * stays registered until onDestroy.
     */
    public void registerReceiver() {

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        intentFilter = new IntentFilter();
        intentFilter.addAction(WXPAY_SUCCESS_ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads mPhone and money when the broadcast arrives, not when the order was sent,
                // and matches the Alipay success branch in mHandler.
                Intent intentResult = new Intent(getActivity(), RechargeResultActivity.class);
                intentResult.putExtra("RechargeResultMsg", "已为" + mPhone + "成功充值" + money + "元");
                getActivity().startActivity(intentResult);
                // Asks the React Native side, through RNtoAndroid, to reload the wallet balance.
                RNtoAndroid.sendEvent(MyApp.getInstance().reactContext, "PlatformService_refreshBalance", null);
                Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
            }
        };

        broadcastManager.registerReceiver(mReceiver, intentFilter);

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2, and this cast is unchecked.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    System.out.println("resultStatus================" + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent(getActivity(), RechargeResultActivity.class);
                        intent.putExtra("RechargeResultMsg", "已为" + mPhone + "成功充值" + money + "元");
                        getActivity().startActivity(intent);
                        RNtoAndroid.sendEvent(MyApp.getInstance().reactContext, "PlatformService_refreshBalance", null);
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // 支付宝处理中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge_layout, null);
        return view;
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        // Registered before any order can be sent, so a WeChat success broadcast is not missed.
        registerReceiver();
        imei = DevicesUtils.getIMEI(activity);
        System.out.println("===设备编号==1==" + imei);
        // Falls back to a fixed device number when none can be read, so deviceNumber is never null
        // in the request.
        if (imei == null) {
            imei = "860779037281506";
        }
        // This only starts the request; its callback uses the pay row views that are looked up
        // below.
        queryDictionaries();
        mRecharge_title_left_btn = (Button) findView(R.id.recharge_title_left_btn);
        mTv_recharge_number = (TextView) findView(R.id.tv_recharge_number);
        mTv_one = (TextView) findView(R.id.tv_one);
        mTv_two = (TextView) findView(R.id.tv_two);
        mTv_five = (TextView) findView(R.id.tv_five);
        mTv_ten = (TextView) findView(R.id.tv_ten);
        mTv_twenty = (TextView) findView(R.id.tv_twenty);
        mRl_payway = (RelativeLayout) findView(R.id.rl_payway);
        mRl_wxpayway = (RelativeLayout) findView(R.id.rl_wxpayway);
        mEt_other = (EditText) findView(R.id.et_other);
        mIv_payway_selected = (ImageView) findView(R.id.iv_payway_selected);
        mIv_wxpayway_selected = (ImageView) findView(R.id.iv_wxpayway_selected);
        mBtn_recharge = (Button) findView(R.id.btn_recharge);

        mRecharge_title_left_btn.setOnClickListener(this);

        mTv_one.setOnClickListener(this);
        mTv_two.setOnClickListener(this);
        mTv_five.setOnClickListener(this);
        mTv_ten.setOnClickListener(this);
        mTv_twenty.setOnClickListener(this);
        mRl_payway.setOnClickListener(this);
        mRl_wxpayway.setOnClickListener(this);
        mEt_other.setOnClickListener(this);
        mBtn_recharge.setOnClickListener(this);

        // Touching the field clears every preset pick and turns focus back on, because each preset
        // tap made the field unfocusable. Returning false lets the EditText still handle the touch
        // to place the cursor.
        mEt_other.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {//点击事件
                mTv_one.setSelected(false);
                mTv_two.setSelected(false);
                mTv_five.setSelected(false);
                mTv_ten.setSelected(false);
                mTv_twenty.setSelected(false);
                mEt_other.requestFocus();
                mEt_other.setFocusable(true);
                mEt_other.setFocusableInTouchMode(true);
                return false;
            }
        });

        mEt_other.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text leaves money as it was. That is why preset taps can clear the field
                // with setText(null) without wiping the amount they set.
                if (!TextUtils.isEmpty(mEt_other.getText().toString())) {
                    String str = mEt_other.getText().toString();
                    // A leading dot is rewritten to 0. with the cursor at the end, so typing .
                    // gives 0. That setText fires this watcher again with 0., which is then copied
                    // into money.
                    if (str.startsWith(".", 0)) {
                        mEt_other.setText("0.");
                        mEt_other.setSelection("0.".length());
                    } else {
                        money = str;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Phone saved under the key phone, or empty if there is none; it is shown here and later
        // used in the success message.
        mPhone = ConfigUtils.getString(getActivity(), "phone", "");
        mTv_recharge_number.setText(mPhone);
    }

    @Override
    public void onClick(View v) {
        // Each of the five preset cases follows one pattern: mark only its own view selected, make
        // the field unfocusable and empty, then set money.
        switch (v.getId()) {
            case R.id.tv_five://点击五十元按钮
                mTv_one.setSelected(false);
                mTv_two.setSelected(false);
                mTv_five.setSelected(true);
                mTv_ten.setSelected(false);
                mTv_twenty.setSelected(false);
                mEt_other.clearFocus();//让附近ET失去焦点
                mEt_other.setFocusable(false);//设置ET不能编辑
                mEt_other.setText(null);
                money = "50.00";
                break;
            case R.id.recharge_title_left_btn://返回
                getActivity().finish();
                break;
            case R.id.tv_one://点击十元按钮
                mTv_one.setSelected(true);
                mTv_two.setSelected(false);
                mTv_five.setSelected(false);
                mTv_ten.setSelected(false);
                mTv_twenty.setSelected(false);
                mEt_other.clearFocus();//让附近ET失去焦点
                mEt_other.setFocusable(false);//设置ET不能编辑
                mEt_other.setText(null);
                money = "10.00";//传给服务器充值金额
                break;
            case R.id.tv_two://点击二十元按钮
                mTv_one.setSelected(false);
                mTv_two.setSelected(true);
                mTv_five.setSelected(false);
                mTv_ten.setSelected(false);
                mTv_twenty.setSelected(false);
                mEt_other.clearFocus();//让附近ET失去焦点
                mEt_other.setFocusable(false);//设置ET不能编辑
                mEt_other.setText(null);
                money = "20.00";
                break;
            case R.id.tv_ten://点击一百元按钮
                mTv_one.setSelected(false);
                mTv_two.setSelected(false);
                mTv_five.setSelected(false);
                mTv_ten.setSelected(true);
                mTv_twenty.setSelected(false);
                mEt_other.clearFocus();//让附近ET失去焦点
                mEt_other.setFocusable(false);//设置ET不能编辑
                mEt_other.setText(null);
                money = "100.00";
                break;
            case R.id.tv_twenty://点击两百元按钮
                mTv_one.setSelected(false);
                mTv_two.setSelected(false);
                mTv_five.setSelected(false);
                mTv_ten.setSelected(false);
                mTv_twenty.setSelected(true);
                mEt_other.clearFocus();//让附近ET失去焦点
                mEt_other.setFocusable(false);//设置ET不能编辑
                mEt_other.setText(null);
                money = "200.00";
                break;
            case R.id.rl_payway:
                // A channel row only changes the choice when its check image is enabled;
                // queryDictionaries disables the image for a channel that is not open.
                if (mIv_payway_selected.isEnabled()) {
                    mIv_payway_selected.setSelected(true);
                    mIv_wxpayway_selected.setSelected(false);
                    type = "1";
                }
                break;
            case R.id.rl_wxpayway:
                if (mIv_wxpayway_selected.isEnabled()) {
                    mIv_payway_selected.setSelected(false);
                    mIv_wxpayway_selected.setSelected(true);
                    type = "2";
                }

                break;
            case R.id.btn_recharge://点击确定充值按钮
                //获取金额
                String moneyEt = mEt_other.getText().toString();
                // money may still hold an earlier value, for example from a preset. So it is reset
                // to null when no preset is selected and the field is empty.
                if (mTv_one.isSelected()
                        || mTv_two.isSelected()
                        || mTv_five.isSelected()
                        || mTv_ten.isSelected()
                        || mTv_twenty.isSelected() || !TextUtils.isEmpty(moneyEt)) {
                } else {
                    money = null;
                }
                // Cuts a trailing dot, so a field of 12. gives money 12. The index comes from the
                // field text, which equals money here because money was copied from that text
                // while typing.
                if (moneyEt.endsWith(".")) {
                    money = money.substring(0, moneyEt.indexOf("."));
                }

                // The checks run in order: an amount is present, it is not zero, then a channel
                // image is checked. Only when all three pass is the order sent.
                if (TextUtils.isEmpty(money)) {
                    ToastUtil.shortToast(getActivity(), "请选择或者填写充值金额");
                } else if (isZeroAmount(money)) {
                    ToastUtil.shortToast(getActivity(), "请输入大于0的数值");
                } else if (!mIv_payway_selected.isSelected() && !mIv_wxpayway_selected.isSelected()) {
                    ToastUtil.shortToast(getActivity(), "请选择充值方式");
                } else {
                    loadRechargeInfo(getActivity(), money);
                }
                break;
        }
    }

    /**
     * Compares by signum, so 0, 0.0 and 0.00 all count as zero. Text that BigDecimal cannot parse
     * returns false and is not stopped by this check.
     */
    private static boolean isZeroAmount(String value) {
        try {
            return new BigDecimal(value).signum() == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 1 备注：钱包充值
     */
    private void loadRechargeInfo(Context mContext, String money) {
        // Returns before showing the dialog when there is no store info or its status is empty, so
        // nothing is sent.
        try {
            UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
            if (storeInfo == null || TextUtils.isEmpty(storeInfo.status)) {
                dismissMyDialog();
                return;
            }
            dialog = DialogManager.getBufferDialog(getActivity(), getActivity().getString(R.string.request_loading));
            dialog.show();
            MyApp app = MyApp.getInstance();
            if (app == null) {
                return;
            }
            // supplyStoreId comes from the store info, money and type from the current selection,
            // and deviceNumber from the value read in loadData.
            AjaxParams params = new AjaxParams();
            params.put("supplyStoreId", app.storeInfo.supplyStoreId);
            params.put("money", money);
            params.put("deviceNumber", imei);
            params.put("reqSource", reqSource);
            params.put("type", type);
            String url = "https://wallet-api.example/supplyWalletPrepaid.do";
            FinalHttp fh = new FinalHttp();
            fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
            // The post returns at once and its result arrives in these callbacks, so the outer
            // finally runs before any response comes back.
            fh.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        System.out.println("=====钱包充值=查询失败==" + t);
                        // isAdded guards getString, which needs the fragment attached to an
                        // activity, since the user may leave the screen while the request runs.
                        if (isAdded()) {
                            showMessage(getString(R.string.request_failure));
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        Gson gson = new Gson();
                        // This local type shadows the static channel field, which is why the field
                        // is read below as RechargeFragment.type.
                        Type type = new TypeToken<BasicAllResponseInfo<String>>() {
                        }.getType();
                        BasicAllResponseInfo<String> responseInfo = gson.fromJson(t, type);
                        System.out.println("=====钱包充值===responseInfo" + responseInfo.toString());
                        if (responseInfo.success) {
                            // obj holds the order string that is handed to the Alipay SDK.
                            final String payInfo = responseInfo.obj;
                            System.out.println("钱包充值成功====" + payInfo);
                            if ("1".equals(RechargeFragment.type)) {

                                // payV2 blocks until the Alipay flow ends, so it runs on a new
                                // thread and posts its result map to mHandler as SDK_PAY_FLAG.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(getActivity());
                                        Map<String, String> result = alipay.payV2(payInfo, true);
                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else if ("2".equals(RechargeFragment.type)) {
                                System.out.println("weixin======" + t);
                               // WeChat gets the whole response text, not just obj. Its success is
                               // reported back later through the WXPAY_SUCCESS_ACTION broadcast
                               // rather than here.
                               WeixinPay.getInstance(RechargeFragment.this).pay(t);
                            }
                        } else {
                            // On a server error, the code and message go to AppErrorCodeUtils, and
                            // the message is also shown through showMessage.
                            AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                            showMessage("" + responseInfo.msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Dismisses the dialog on every path through the success callback,
                        // including parse errors caught above.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs right after the request is queued, not when it finishes.
            dismissMyDialog();
        }
    }


    /*-----------查询支付方式 方法-------------*/
    private void queryDictionaries() {
        AjaxParams params = new AjaxParams();
        // Asks only for the PAY_CHANNEL dictionary, which maps channel keys to their state.
        params.put("typeids", "PAY_CHANNEL");
        FinalHttp fh = new FinalHttp();
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
        fh.post("https://catalog-api.example/dict/loadDictItem.do", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                System.out.println("=====查询支付方式==失败===" + t);
            }

            @Override
            public void onSuccess(Object josn) {
                super.onSuccess(josn);
                System.out.println("=====支付方式=====" + josn);
                try {
                    JSONObject jsonObject = new JSONObject(josn.toString());
                    Gson gson = new Gson();
                    Type types = new TypeToken<BasicAllResponseInfo<RechargeWayInfo>>() {
                    }.getType();
                    BasicAllResponseInfo<RechargeWayInfo> responseInfo = gson.fromJson(jsonObject.toString(), types);

                    // Reads the PAY_CHANNEL map from obj. A response without obj or without the
                    // map throws, and the exception is only logged, leaving the rows as the layout
                    // set them.
                    RechargeWayInfo rechargeWayInfo = (RechargeWayInfo) responseInfo.obj;
                    Map<String, String> pAY_CHANNEL = rechargeWayInfo.PAY_CHANNEL;
                    System.out.println("pAY_CHANNEL========" + pAY_CHANNEL.toString());
                    for (String key : pAY_CHANNEL.keySet()) {
                        if ("supplyAlipay".equals(key)) {
                            // Only the value open shows the row. Any other value leaves the row's
                            // visibility unchanged and disables its check image, so taps on that
                            // row are ignored.
                            if ("open".equals(pAY_CHANNEL.get(key))) {
                                mRl_payway.setVisibility(View.VISIBLE);
                            } else {
                                mIv_payway_selected.setEnabled(false);
                            }
                        }
                        if ("supplyWechat".equals(key)) {
                            if ("open".equals(pAY_CHANNEL.get(key))) {
                                mRl_wxpayway.setVisibility(View.VISIBLE);
                            } else {
                                mIv_wxpayway_selected.setEnabled(false);
                            }
                        }
                    }
                    // When exactly one row is visible and the other is GONE, that channel is
                    // preselected; for example, only Alipay open gives type 1. With both rows
                    // visible the user must choose, and with neither visible nothing is picked.
                    if (!(mRl_payway.getVisibility() == View.VISIBLE && mRl_wxpayway.getVisibility() == View.VISIBLE)) {
                        if (mRl_payway.getVisibility() == View.VISIBLE && mRl_wxpayway.getVisibility() == View.GONE) {
                            mIv_payway_selected.setSelected(true);
                            mIv_wxpayway_selected.setSelected(false);
                            type = "1";
                        } else if (mRl_payway.getVisibility() == View.GONE && mRl_wxpayway.getVisibility() == View.VISIBLE) {
                            mIv_payway_selected.setSelected(false);
                            mIv_wxpayway_selected.setSelected(true);
                            type = "2";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
