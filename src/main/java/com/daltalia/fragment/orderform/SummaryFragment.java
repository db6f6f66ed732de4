/*
 * Shows a scrollable summary list, titled as orders awaiting sorting, with a tip row above it that
 * counts orders still to be confirmed. loadData wires the views and starts two independent POST
 * requests. The count request either fills mTv_sum_order or hides mLl_tip. The list request fills
 * mSummaryList, and the adapter draws that same list. Pull-to-refresh resets mPage to 0 and sets
 * isRefresh, so the next success replaces the rows; load-more raises mPage and appends. A failure
 * shows mFailure only when no rows are loaded, and tapping mFailure repeats the list request with
 * the current paging state.
 */
package com.daltalia.fragment.orderform;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.orderform.SummaryItemAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.combination.TitleView;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.SummaryBigInfo;
import com.daltalia.model.SummaryInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 汇总未拣货单页面
 *
 */
public class SummaryFragment extends BaseXListViewFragment implements View.OnClickListener{

    private TitleView titleView;

    private View mFailure;

    private SummaryItemAdapter adapter;

    private LinearLayout mLl_tip;

    private TextView mTv_sum_order;

    /**
     * Page index for the count request; nothing in this class changes it, so that request always
     * asks for page 0.
     */
    private int page = 0;

    /**
     * Page index for the list request: refresh sets it to 0, load-more adds 1, and a failed append
     * subtracts 1.
     */
    private int mPage = 0;

    /**
     * When true, the next successful list response replaces the rows; when false, it appends them.
     * It starts true so the first load replaces.
     */
    private boolean isRefresh = true;

    private ArrayList<SummaryInfo> mSummaryList = new ArrayList<>();

    private TextView mTv_affirm;

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_summary, null);
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        titleView = (TitleView) findView(R.id.titleView);
        mFailure = findView(R.id.failure);
        // Looks up the same id the base initXListView already found before calling loadData.
        xlv_content = (XListView) findView(R.id.xlv_content);

        titleView.setTitleText("待分拣订单汇总");

        mLl_tip = (LinearLayout) findView(R.id.ll_tip);

        mTv_sum_order = (TextView) findView(R.id.tv_sum_order);

        mTv_affirm = (TextView) findView(R.id.tv_affirm);

        mTv_affirm.setOnClickListener(this);

        titleView.setLeftButtonListener(this);

        mFailure.setOnClickListener(this);

        // This is the list that the list request clears and fills before calling
        // notifyDataSetChanged.
        adapter = new SummaryItemAdapter(getActivity(), mSummaryList);
        xlv_content.setAdapter(adapter);

        // Neither request waits for the other, so their responses can arrive in either order.
        loadSumNetWorkData();
        loadNetWorkData();
    }

    /**
     * 加载待确认订单总数
     */
    public void loadSumNetWorkData(){
        // The count request is only sent when store info exists and its status is non-empty;
        // otherwise the tip row keeps its layout state.
        UserStoreInfo info = MyApp.getInstance().storeInfo;
        if (info != null && !TextUtils.isEmpty(info.status)) {
            AjaxParams ap = new AjaxParams();
            ap. put("supplyStoreId", info.supplyStoreId);
            // Fixed status filter 5, the same number passed to ConfirmedOrderFragment when
            // tv_affirm is tapped.
            ap.put("status", "5");
            ap.put("page", page + "");
            String url = "https://supply.example/order/saleOrderList.do";

            FinalHttp fh = new FinalHttp();
            fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());

            fh.post(url, ap, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // A failed count request changes no views, so the tip row stays as laid out.
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if(t != null) {
                        try {
                            Gson gson = new Gson();
                            // The body is parsed with ConfirmedOrderFragment's BigInfo type; only
                            // its totleRecords field is read.
                            Type types = new TypeToken<BasicAllResponseInfo<ConfirmedOrderFragment.BigInfo>>() {
                            }.getType();
                            BasicAllResponseInfo<ConfirmedOrderFragment.BigInfo> info = gson.fromJson(t, types);

                            if (info.success) {
                                ConfirmedOrderFragment.BigInfo bigInfo = info.obj;

                                // Example: totleRecords 3 sets the text to "您还有3张待确认订单". A count
                                // of 0 or a null obj hides the whole tip row. If success is false,
                                // nothing changes.
                                if (bigInfo != null && bigInfo.totleRecords != 0) {
                                    mTv_sum_order.setText("您还有" + bigInfo.totleRecords + "张待确认订单");
                                }else {
                                    mLl_tip.setVisibility(View.GONE);
                                }

                            }
                        } catch (Exception e) {
                            // Any exception, including malformed JSON, is printed and leaves the
                            // tip row unchanged.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载数据
     */
    private void loadNetWorkData(){
        AjaxParams ap = new AjaxParams();
        // Expects storeInfo to be set, because this method reads it without checking.
        ap.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
        //分页页码
        ap.put("page", "" +mPage);

        FinalHttp fh = new FinalHttp();
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());

        fh.post("https://supply.example/order/noSeparateOrderList.do", ap, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // With no rows loaded, the failure view takes the list's place. With rows shown,
                // they stay, and a failed load-more undoes its page increment. Example: a
                // load-more for page 2 fails, mPage drops back to 1, and the next load-more asks
                // for page 2 again.
                if(mSummaryList.size() == 0){
                    mFailure.setVisibility(View.VISIBLE);
                    xlv_content.setVisibility(View.GONE);
                }else{
                    mFailure.setVisibility(View.GONE);
                    xlv_content.setVisibility(View.VISIBLE);
                    if (!isRefresh) {
                        mPage--;
                    }
                }
                // Clears the pull indicators. No notifyDataSetChanged is needed here because the
                // rows did not change.
                finishLoadData();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    Gson gson = new Gson();
                    Type types = new TypeToken<BasicAllResponseInfo<SummaryBigInfo>>(){}.getType();
                    BasicAllResponseInfo<SummaryBigInfo> info = gson.fromJson(t, types);

                    if(info.success){
                        mFailure.setVisibility(View.GONE);
                        xlv_content.setVisibility(View.VISIBLE);
                        // The clear happens only after a successful response, so a failed refresh
                        // keeps the old rows on screen.
                        if (isRefresh) {
                            mSummaryList.clear();
                        }

                        SummaryBigInfo bigInfo = info.obj;
                        // A null obj or list adds nothing. After a refresh this leaves an empty
                        // list visible instead of the failure view.
                        if(bigInfo != null){
                            ArrayList<SummaryInfo> bigList = bigInfo.list;
                            if(bigList != null){
                                mSummaryList.addAll(bigList);
                            }
                        }
                    }else {
                        // A response with success false is handled the same way as a network
                        // failure.
                        if(mSummaryList.size() == 0){
                            mFailure.setVisibility(View.VISIBLE);
                            xlv_content.setVisibility(View.GONE);
                        }else{
                            mFailure.setVisibility(View.GONE);
                            xlv_content.setVisibility(View.VISIBLE);
                            if (!isRefresh) {
                                mPage--;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    finishLoadData();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 左按钮点击
            case R.id.title_left_btn:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            // 失败按钮点击
            case R.id.failure:
                // The retry keeps the paging state left by the last attempt. Example: if the first
                // load failed with no rows, isRefresh is still true and mPage is 0, so the retry
                // replaces from page 0.
                loadNetWorkData();
                break;
            case R.id.tv_affirm:
                // Opens the confirmation screen with the same 5 used as the count request's status
                // filter.
                ConfirmedOrderFragment confirmedOrderFragment = new ConfirmedOrderFragment(5);
                switchContentAndAddToBackStack(confirmedOrderFragment);
                break;
        }
    }

    @Override
    public void onRefreshData() {
        xlv_content.setPullLoadEnable(false);
        // Both fields are set before the request so the success handler clears the old rows
        // instead of appending to them.
        isRefresh = true;
        mPage = 0;
        loadNetWorkData();
    }

    @Override
    public void onLoadMoreData() {
        isPullLoading = true;
        isRefresh = false;
        // Advanced before the request; a failed load with rows shown steps it back, so the next
        // request asks for this same page again.
        mPage++;
        loadNetWorkData();
    }

}
