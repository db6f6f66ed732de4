/*
 * Receives WeChat's callbacks. The intent from a fresh launch and any intent delivered later both
 * go to the IWXAPI, which calls onReq or onResp on this activity. onResp broadcasts locally only
 * for a successful pay response and finishes the activity in every case, so the screen does not
 * stay open after an answer.
 */
package com.daltalia.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.daltalia.fragment.platformservice.RechargeFragment;
import com.daltalia.pay.wxpay.WXConstants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns the pay result here. A paid answer is passed on to RechargeFragment as the local
 * broadcast WXPAY_SUCCESS_ACTION; then this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api is created with the app id from WXConstants before the first intent is handled;
        // onNewIntent depends on this field already being set.
        api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types and failed or cancelled payments send nothing, so the recharge
        // screen is never told about them.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(RechargeFragment.WXPAY_SUCCESS_ACTION));
        }
        finish();
    }
}
