/*
 * Shows a paged, pull-to-refresh list of billing records for one trade type. The records are
 * fetched by HTTP POST, appended to li_content and sorted newest first. loadData creates the list
 * and the empty and failure views, then starts the first request. The onRefreshData and
 * onLoadMoreData overrides either clear the list and reload from currentPage or fetch the next
 * page. loadNetWorkData keeps the page counter in step with the request outcome and chooses
 * between the no-billing prompt (mView) and the failure view (mFailure) from the list size. No
 * request is sent while the app's store info is missing or has an empty status.
 */
package com.daltalia.fragment.platformservice.billingdetails;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.platformservice.BillingDetailsItemAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.BillingDetailsInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ChildBillingDetailsFragment extends  BaseXListViewFragment
{

    // 交易类型：1（消费）2（充值）0（全部）
    private int type = 0;
    // 内容数据集合
    private List<BillingDetailsInfo> li_content;
    // 父Fragment
    private BillingDetailsFragment listener;
    /**
     * The page number sent with each request. A load-more increments it before sending, and any
     * other load resets it from currentPage.
     */
    private int page = 0;
    /**
     * Stays null until the first successful response creates it. Later responses only notify it,
     * which is why onRefreshData checks for null.
     */
    public BillingDetailsItemAdapter billingDetailAdapter;

    /**
     * 空页面和加载失败页面
     */
    private View mView, mFailure;
    /** 加载数据提示 */
    private TextView load_prompt;
    /** 加载数据提示图片 */
    private ImageView load_image;

    /**
     * 数据解析的类
     *
     */
    class BigInfo
    {
        /**
         * Gson fills these fields by name from the response's obj. The screen uses only list.
         */
        public int totleRecords;
        public String totlePages;
        public  List<BillingDetailsInfo> list;

        @Override
        public String toString()
        {
            return "BigInfo [totleRecords=" + totleRecords + ", totlePages="
                    + totlePages + ", list=" + list + "]";
        }
    }

    /**
     * Leaves type at 0, which requests all trade types. The parent pager uses the int constructor.
     */
    public ChildBillingDetailsFragment()
    {

    }


    public ChildBillingDetailsFragment(int type)
    {
        this.type = type;
    }

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_child_billingdetails_layout, null);
    }

    // 传递监听
    public void setListener(BillingDetailsFragment listener)
    {
        this.listener = listener;
    }

    @Override
    public void onRefreshData()
    {
        // Load-more is disabled until a page returns. The list is cleared and redrawn so old rows
        // vanish during the reload. currentPage 0 then makes loadNetWorkData request page 0.
        xlv_content.setPullLoadEnable(false);
        isPullRefleshing = true;
        li_content.clear();
        if (billingDetailAdapter != null) {
            billingDetailAdapter.notifyDataSetChanged();
        }
        currentPage = 0;
        loadNetWorkData(false,false);
    }

    @Override
    public void onLoadMoreData()
    {
        isPullLoading = true;
        // isLoadMore true advances page and appends the results without showing the loading
        // dialog.
        loadNetWorkData(false,true);

    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view)
    {

        // Must exist before any request, because the store-info check and both callbacks read its
        // size.
        li_content = new ArrayList<BillingDetailsInfo>();

        // 空数据和加载失败提示
        mView = findView(R.id.prompt);
        mFailure = findView(R.id.failure);
        // 空数据布局显示的信息
        load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
        // 空数据布局显示的图片
        load_image = (ImageView) mView
                .findViewById(R.id.load_image);
        load_image.setImageDrawable(getActivity().getResources()
                .getDrawable(R.drawable.icon_order));
        load_prompt.setText(getString(R.string.request_no_billing));
        // 监听，加载失败后的点击刷新也就是点击重新刷新
        mFailure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retrying shows the loading dialog and requests from currentPage again.
                loadNetWorkData(true,false);
            }
        });

        loadNetWorkData(true,false);

    }

    private void loadNetWorkData(boolean isNeedLoading,final boolean isLoadMore) {
        final UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;

        // With no store info or status, no request is sent. An empty list shows the no-billing
        // prompt; otherwise both views are hidden so existing rows stay visible.
        if (storeInfo==null||TextUtils.isEmpty(storeInfo.status)) {
            if(li_content.size() <= 0){
                mFailure.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);
            } else{
                mView.setVisibility(View.GONE);
                mFailure.setVisibility(View.GONE);
            }
            dismissMyDialog();
        }else{
            if (isNeedLoading) {
                showLoadingDialog();
            }
            // The page is advanced before the request, and onFailure undoes it for a load-more.
            if (isLoadMore) {
                page++;
            }else{
                page = currentPage;
            }
            //网络请求接口返回下一页的数据
            MyApp app = MyApp.getInstance();
            if (app == null) {
                dismissMyDialog();
                return;
            }

            AjaxParams params = new AjaxParams();
            params.put("supplyStoreId", storeInfo.supplyStoreId);
            // Types 0, 1 and 2 are sent as the same digit. Any other type sends no tradeType at
            // all.
            if (this.type == 0) {
                params.put("tradeType", "0");
            }else if (this.type == 1) {
                params.put("tradeType", "1");
            }else if (this.type == 2) {
                params.put("tradeType", "2");
            }
            // Example: the first load sends page 0 and load-mores send 1, then 2. If the load-more
            // for page 2 fails, page returns to 1, so the next attempt asks for 2 again.
            params.put("page", page + "");

            String url = "https://api.supplier.example/wallet/billParticulars.do";
            FinalHttp fh = new FinalHttp();

            System.out.println("===params===="+params);
            fh.addHeader("Authorization", "Bearer "
                    + MyApp.getInstance().token.trim());

            fh.post(url, params, new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (isLoadMore) {
                        page--;
                    }
                    // getString needs an attached fragment, and the response can arrive after this
                    // fragment is detached.
                    if (ChildBillingDetailsFragment.this.isAdded()) {
                        showMessage(getString(R.string.request_failure));
                    }
                    finishLoadData();
                    dismissMyDialog();

                    // The failure view appears only when nothing has loaded; with rows on screen
                    // the toast alone reports the error.
                    if (li_content.size() <= 0) {
                        mFailure.setVisibility(View.VISIBLE);
                        mView.setVisibility(View.GONE);
                    } else {
                        mView.setVisibility(View.GONE);
                        mFailure.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    List<BillingDetailsInfo> billingDetailsList;
                    System.out.println("=====明细===="+t);
                    if (t != null) {
                        try {
                            Gson gson = new Gson();
                            Type types = new TypeToken<BasicAllResponseInfo<BigInfo>>() {
                            }.getType();
                            // Malformed JSON throws here and is caught below, leaving li_content
                            // unchanged.
                            BasicAllResponseInfo<BigInfo> responseInfo = gson.fromJson(t.toString(),
                                    types);

                            if (responseInfo.success) {
                                BigInfo bigInfo = responseInfo.obj;
                                if (bigInfo != null) {
                                    billingDetailsList = bigInfo.list;
                                    System.out.println("BillingDetailsInfo=== "+billingDetailsList);

                                    if (null != billingDetailsList) {
                                        // Rows are appended, so a refresh relies on onRefreshData
                                        // having cleared the list first.
                                        li_content.addAll(billingDetailsList);
                                    }
                                    //返回数据满一页（10条）时才允许加载更多
                                    if(billingDetailsList != null &&billingDetailsList.size()>=10){
                                        // Example: 10 rows enable load-more. A 7-row page, or a
                                        // null list, disables it and is treated as the last page.
                                        xlv_content.setPullLoadEnable(true);
                                    }else{
                                        xlv_content.setPullLoadEnable(false);
                                    }

                                    if (null == billingDetailAdapter) {
                                        billingDetailAdapter = new BillingDetailsItemAdapter(
                                                activity, li_content);
                                        xlv_content.setAdapter(billingDetailAdapter);
                                    } else {
                                        billingDetailAdapter.notifyDataSetChanged();
                                    }

                                    // 按日期进行排序
                                    if (li_content.size() > 0) {
                                        sortContent();
                                    }

                                }
                            } else {
                                // An unsuccessful response passes its code and msg to
                                // AppErrorCodeUtils and leaves the list as it was.
                                AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code , responseInfo.msg );
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            // Runs after success, error codes and parse exceptions alike. It shows
                            // the prompt only when the list is empty, then closes the dialog and
                            // ends the list's refresh or load state.
                            if (li_content != null && li_content.size() <= 0) {
                                mFailure.setVisibility(View.GONE);
                                mView.setVisibility(View.VISIBLE);
                            } else {
                                mView.setVisibility(View.GONE);
                                mFailure.setVisibility(View.GONE);
                            }
                            dismissMyDialog();
                            finishLoadData();
                        }

                    }

                }
            });
        }
    }
    private void sortContent() {

        // Sorts the whole list built up across pages, so rows from later pages are merged into
        // date order rather than left at the end.
        Collections.sort(li_content, new Comparator<BillingDetailsInfo>() {

            @Override
            public int compare(BillingDetailsInfo lhs, BillingDetailsInfo rhs) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Positive when lhs is earlier than rhs. Equal dates, or a date that fails to
                // parse, give 0.
                int compare = 0;
                try {
                    Date d1 = df.parse(lhs.tradeDate);
                    Date d2 = df.parse(rhs.tradeDate);
                    // Comparing d2 with d1 reverses the natural date order, so a later tradeDate
                    // sorts first.
                    compare = d2.compareTo(d1);
                } catch (ParseException e) {
                }
                return compare;
            }
        }) ;
    }

}
