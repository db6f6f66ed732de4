/*
 * Shows the current supply store's coupon totals and per-status counts and money, and opens the
 * detail screens for record lists, gifting, the first-order offer and the usage rules. On load it
 * binds views, creates four record-list fragments, sets up pull-to-refresh and starts two
 * requests: statistics and the first-order offer record. The statistics response fills the total
 * labels and, by status code, the unused, used and expired rows. The first-order response is kept
 * in autoInfo and handed to the first-order screen on click. Pull-to-refresh reruns both requests,
 * and a gift made on the gifting screen calls back here to reload only the statistics.
 */
package com.daltalia.fragment.setting.coupons;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.combination.TitleView;
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.SupplyAutoInfo;
import com.daltalia.model.TotalCouponInfo;
import com.daltalia.model.TotalCouponItemInfo;
import com.daltalia.utils.AnimationUtils;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.CouponConfigUtils;
import com.daltalia.utils.MyTextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 优惠券管理
 */

public class CouponsManageFragment extends BaseTitleFragment implements View.OnClickListener,GivingCouponsFragment.onAddCoupons{

    private RelativeLayout bt_giving,bt_first,all_coupons,unused,alreadyuse,expired;
    private BGARefreshLayout refreshLayout;
    private TextView tv_money,tv_amount;
    private TextView unused_number,unused_money,alreadyuse_number,alreadyuse_money,expired_number,expired_money;

    /**
     * First-order offer record from the last successful getSupplyAuto response; null until one
     * succeeds, and kept unchanged by failed or unsuccessful responses.
     */
    private SupplyAutoInfo autoInfo;

    /**
     * One reused record-list fragment per filter (1 unused, 2 used, 3 expired, 4 all); each click
     * gives it a new argument Bundle before showing it.
     */
    private CouponsRecordFragment couponsRecordFragment1,couponsRecordFragment2,couponsRecordFragment3,couponsRecordFragment4;

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        // titleView is an inherited field and must be assigned here before loadData, because
        // initViews and initDatas call it without a null check.
        titleView = (TitleView) findView(R.id.titleView);
        if (titleView != null) {
            titleView.setBackListenerByAuto(activity);
        }
        loadData(savedInstanceState, view);
    }


    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupons, null);
        return view;
    }

    /**
     * Called from initData after the title is wired; the step order matters because each step uses
     * fields set by the one before.
     */
    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        // initViews must run first: initDatas calls refreshLayout.setDelegate and sets the title
        // text, so both fields must already be bound.
        initViews();
        initDatas();
        // initDatas has already started the statistics request, so two requests are in flight at
        // the end of loading.
        getSupplyAuto();
        AnimationUtils.listViewAnimation(getActivity(), refreshLayout);
    }


    private void initViews() {
        refreshLayout = (BGARefreshLayout) findView(R.id.refreshLayout);
        bt_giving = (RelativeLayout) findView(R.id.bt_giving);
        bt_first = (RelativeLayout) findView(R.id.bt_first);
        all_coupons = (RelativeLayout) findView(R.id.all_coupons);
        tv_money = (TextView) findView(R.id.tv_money);
        tv_amount = (TextView) findView(R.id.tv_amount);
        unused = (RelativeLayout) findView(R.id.unused);
        alreadyuse = (RelativeLayout) findView(R.id.alreadyuse);
        expired = (RelativeLayout) findView(R.id.expired);
        unused_number = (TextView) findView(R.id.unused_number);
        unused_money = (TextView) findView(R.id.unused_money);
        alreadyuse_number = (TextView) findView(R.id.alreadyuse_number);
        alreadyuse_money = (TextView) findView(R.id.alreadyuse_money);
        expired_number = (TextView) findView(R.id.expired_number);
        expired_money = (TextView) findView(R.id.expired_money);

        bt_giving.setOnClickListener(this);
        // Title right-button clicks reach onClick, where the title_right_btn case opens the usage
        // rules.
        titleView.setRightButtonListener(this);
        unused.setOnClickListener(this);
        alreadyuse.setOnClickListener(this);
        expired.setOnClickListener(this);
        all_coupons.setOnClickListener(this);
        bt_first.setOnClickListener(this);
    }


    private void initDatas() {
        couponsRecordFragment1 = new CouponsRecordFragment();
        couponsRecordFragment2 = new CouponsRecordFragment();
        couponsRecordFragment3 = new CouponsRecordFragment();
        couponsRecordFragment4 = new CouponsRecordFragment();

        titleView.setTitleText("优惠券管理");
        titleView.setRightText("使用说明");
        titleView.setRightTextColor(Color.parseColor("#FFFFFF"));

        // Pull-down reloads both the statistics and the first-order record; load-more returns
        // false, so this screen never pages.
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                getStatistical();
                getSupplyAuto();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });


        // First statistics load; later loads come from pull-to-refresh and onAddCouponsSuccess.
        getStatistical();


        CouponConfigUtils configUtils = new CouponConfigUtils();
        configUtils.getLoadDictItem();
    }

    /**
     * 获取优惠统计数据
     */
    private void getStatistical() {
        AjaxParams params = new AjaxParams();
        params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);

        FinalHttp fh = new FinalHttp();
        // Token is trimmed here before use as a bearer credential; getSupplyAuto sends it as
        // stored.
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
        fh.post("http://api.veggie-hub.example/preferential/supplyPreferentialCategoryCollect.do", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is closed in onFailure and in onSuccess's finally block,
                // so every outcome ends it.
                showLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                System.out.println("======获取优惠券总类失败======" + t);
                dismissMyDialog();
                // Ends the pull-down indicator on failure too; getSupplyAuto never ends it, so
                // this request is the one that stops a refresh.
                refreshLayout.endRefreshing();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                System.out.println("======获取优惠券总类成功======" + t);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BasicAllResponseInfo<TotalCouponInfo>>(){}.getType();
                    // The TypeToken keeps the generic type, so Gson builds obj as TotalCouponInfo
                    // rather than a plain map.
                    BasicAllResponseInfo<TotalCouponInfo> responseInfo = gson.fromJson(t.toString(), type);

                    // Labels change only on a successful response with a non-null obj; otherwise
                    // they keep their previous text.
                    if (responseInfo.success){
                        TotalCouponInfo totalCouponInfo = responseInfo.obj;
                        if (totalCouponInfo !=null){
                            //获取总张数,总金额
                            tv_amount.setText(MyTextUtils.getStringZero(totalCouponInfo.totalAmount));
                            tv_money.setText(MyTextUtils.getStringZero(totalCouponInfo.totalMoney));
                            ArrayList<TotalCouponItemInfo> list = totalCouponInfo.list;
                            if(list !=null){
                                for(TotalCouponItemInfo info:list){
                                    String used = info.used;
                                    // Status codes: "0" fills the unused row, "1" the used row and
                                    // "2" the expired row. Any other code is skipped. A null code
                                    // throws, and the catch below stops processing the remaining
                                    // entries.
                                    if (used.equals("0")){  //未使用
                                        unused_number.setText(MyTextUtils.getStringZero(info.amount));
                                        unused_money.setText(MyTextUtils.getStringZero(info.money));
                                    }else if (used.equals("1")){    //已使用
                                        alreadyuse_number.setText(MyTextUtils.getStringZero(info.amount));
                                        alreadyuse_money.setText(MyTextUtils.getStringZero(info.money));
                                    }else if (used.equals("2")){    //已过期
                                        expired_number.setText(MyTextUtils.getStringZero(info.amount));
                                        expired_money.setText(MyTextUtils.getStringZero(info.money));
                                    }
                                }
                            }
                        }
                    }
                    // Runs for both successful and unsuccessful responses, with the server's code
                    // and message.
                    AppErrorCodeUtils.errorCode(getActivity(),responseInfo.code,responseInfo.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    dismissMyDialog();
                    refreshLayout.endRefreshing();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        Bundle b;
        // The type argument uses the same status codes as the statistics rows ("0", "1", "2"), and
        // an empty string is sent for all coupons; for example, tapping the unused row sends the
        // title 未使用优惠券 and type "0".
        switch (v.getId()){
            case R.id.title_right_btn:  //使用说明
                switchContentAndAddToBackStack(new CouponsRulesFragment());
                break;
            case R.id.all_coupons:      //全部优惠券
                b = new Bundle();
                b.putString("title","全部优惠券");
                b.putString("type","");
                couponsRecordFragment4.setArguments(b);
                switchContentAndAddToBackStack(couponsRecordFragment4);
                break;
            case R.id.unused:           //未使用优惠券
                b = new Bundle();
                b.putString("title","未使用优惠券");
                b.putString("type","0");
                couponsRecordFragment1.setArguments(b);
                switchContentAndAddToBackStack(couponsRecordFragment1);
                break;
            case R.id.alreadyuse:       //已使用优惠券
                b = new Bundle();
                b.putString("title","已使用优惠券");
                b.putString("type","1");
                couponsRecordFragment2.setArguments(b);
                switchContentAndAddToBackStack(couponsRecordFragment2);
                break;
            case R.id.expired:          //已过期优惠券
                b = new Bundle();
                b.putString("title","已过期优惠券");
                b.putString("type","2");
                couponsRecordFragment3.setArguments(b);
                switchContentAndAddToBackStack(couponsRecordFragment3);
                break;
            case R.id.bt_giving:        //赠送优惠券
                GivingCouponsFragment givingCouponsFragment = new GivingCouponsFragment();
                // Registers this fragment so that a successful gift triggers onAddCouponsSuccess
                // and refreshes the totals.
                givingCouponsFragment.setAddCoupons(this);
                switchContentAndAddToBackStack(givingCouponsFragment);
                break;
            case R.id.bt_first:         //首单优惠
                FirstOfferFragment offerFragment = new FirstOfferFragment();
                b = new Bundle();
                // autoInfo is null if the first-order request has not yet succeeded, and it is
                // passed to the offer screen as it is.
                b.putSerializable("autoInfo",autoInfo);
                offerFragment.setArguments(b);
                switchContentAndAddToBackStack(offerFragment);
                break;
            default:
                break;
        }
    }


    /**
     * 获取首单优惠ID
     */
    private void getSupplyAuto() {
        AjaxParams params = new AjaxParams();
        params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);


        FinalHttp http = new FinalHttp();
        http.addHeader("Authorization","Bearer "+MyApp.getInstance().token);
        // No loading dialog and no refresh-indicator handling here; a failure is only printed and
        // leaves autoInfo unchanged.
        http.post("http://api.veggie-hub.example/preferential/checkSupplyAutoPreferentialExist.do", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                System.out.println("========首单优惠ID===失败===" + t);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                System.out.println("========首单优惠ID==成功====" + t);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BasicAllResponseInfo<SupplyAutoInfo>>() {
                    }.getType();
                    BasicAllResponseInfo<SupplyAutoInfo> responseInfo = gson.fromJson(t.toString(), type);

                    if (responseInfo.success) {
                        // Replaces the stored record only on success, so a failed refresh keeps
                        // the last known first-order record.
                        autoInfo = responseInfo.obj;    //直接记录
                    }
                    AppErrorCodeUtils.errorCode(getActivity(),responseInfo.code,responseInfo.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the statistics are reloaded after a gift; autoInfo stays as it was.
     */
    @Override
    public void onAddCouponsSuccess() {
        getStatistical();
    }
}
