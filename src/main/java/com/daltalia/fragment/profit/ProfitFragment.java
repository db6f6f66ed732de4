/*
 * Shows a store's earnings: a header with yesterday's, this month's and cumulative totals sits
 * above an expandable list of earnings groups, loaded page by page from the server. loadData wires
 * up the title buttons, header, empty and failure views and the group-click handler, then requests
 * the first page of the current month. When a current-month page comes back short, a non-date
 * group is appended; tapping it switches monthType to "1" and calls loadLastMonthData, and tapping
 * it again removes those rows. Both loaders share li_content, page and monthType, and both stop
 * early with the review dialog when the store has no status. onRefreshData resets everything, and
 * onLoadMoreData picks a loader by monthType.
 */
package com.daltalia.fragment.profit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.profit.ProfitExpandableListAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.combination.TitleView;
import com.daltalia.fragment.other.BaseXEListViewFragment;
import com.daltalia.main.HistoryIncomeActivity;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.EarningOfDays;
import com.daltalia.model.UserInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.Tool;
import com.daltalia.utils.UiUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 所有收入
 */
public class ProfitFragment extends BaseXEListViewFragment {

    public TitleView titleView;//标题

    private View topView;//顶部view
    /**
     * Each successful response from either loader rewrites these three totals, and a total missing
     * from the response shows "0.0".
     */
    private TextView tv_money, mTv_add_income, mTv_month_profit;//昨日收入、累计收入 、本月收入
    /**
     * li_content is the list the adapter wraps, so it is changed in place and followed by
     * notifyDataSetChanged. last_monthList holds only the rows added by loadLastMonthData, so a
     * collapse can remove exactly those rows.
     */
    private List<EarningOfDays> li_content, last_monthList;
    private ProfitExpandableListAdapter contentAdapter;

    /**
     * 空页面
     */
    private View mView;
    /**
     * Text of the mView prompt; it is shown when the review gate stops loading and nothing is
     * listed yet.
     */
    private TextView load_prompt;
    /**
     * Shown when a request or parse fails with an empty list; tapping it reloads the first page.
     */
    private View mFailure;

    /**
     * Page number sent with the next request. Load-more increments it before posting, and a failed
     * load-more in loadNetWorkData decrements it again so the same page is retried.
     */
    int page = 0;
    /**
     * Both loaders send it, the group click toggles it, onRefreshData resets it, and
     * onLoadMoreData uses it to choose between loadNetWorkData and loadLastMonthData.
     */
    String monthType = "0";//0代表当月，1代表上个月

    @Override
    public View initViews(LayoutInflater inflater, Bundle bundle) {
        // elv_content, currentPage and isPullRefleshing used below come from
        // BaseXEListViewFragment, not from this layout.
        return inflater.inflate(R.layout.fragment_profit_layout, null);
    }


    @Override
    public void loadData(Bundle bundle, View... views) {
        //标题
        titleView = (TitleView) findView(R.id.titleView);
        // The title bar may be absent from the layout, so every title setup step is guarded.
        if (titleView != null) {
            titleView.setTitleText(getString(R.string.profit));
            titleView.setLeftButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    getActivity().finish();
                }
            });
            titleView.setRightText("历史收入");
            titleView.setRightTextSize(16);
            titleView.setRightTextColor(getResources().getColor(android.R.color.white));
            titleView.setRightButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Tool.startOtherActivity(getActivity(), HistoryIncomeActivity.class);
                }
            });
        }
        //内容
        topView = LayoutInflater.from(activity).inflate(R.layout.view_profit_top_head, null);
        // Header views live in topView, not the fragment root, so they are found through topView.
        tv_money = (TextView) topView.findViewById(R.id.tv_money);
        mTv_add_income = (TextView) topView.findViewById(R.id.tv_add_income);
        mTv_month_profit = (TextView) topView.findViewById(R.id.tv_month_profit);
        //初始化空页面
        mView = findView(R.id.prompt);
        mFailure = findView(R.id.failure);
        load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
        // The empty prompt says there are no earnings, because that is the only case in which
        // mView is made visible.
        load_prompt.setText(getString(R.string.request_no_earnings));

        li_content = new ArrayList<EarningOfDays>();
        last_monthList = new ArrayList<EarningOfDays>();

        // Added before any adapter is set, because ListView on older Android versions accepts
        // header views only before setAdapter.
        elv_content.addHeaderView(topView);

        //绑定父类ExpandableListView
        elv_content.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                System.out.println("groupPosition===" + groupPosition);
                // groupPosition does not count the header view, so it indexes li_content directly.
                EarningOfDays beans = li_content.get(groupPosition);
                // 日期格式以外的分组是月份分组，点击展开或收起上个月数据
                if (beans != null && !Pattern.compile("\\d{4}-\\d{2}-\\d{2}").matcher(beans.date).find()) {
                    // The first tap marks the group as spread, sets monthType to "1" and requests
                    // last month without a dialog; because isLoadMore is false, page is reset to
                    // currentPage.
                    if ("0".equals(monthType)) {
                        beans.isSpread = true;
                        monthType = "1";
                        loadLastMonthData(false, false);
                    } else {
                        beans.isSpread = false;
                        // removeAll matches by equals against the last-month rows, so the month
                        // group itself stays. For example, 7 day groups plus the month group plus
                        // 10 last-month rows shrink back to 8 groups.
                        li_content.removeAll(last_monthList);
                        contentAdapter.notifyDataSetChanged();
                        last_monthList.clear();
                        monthType = "0";
                        // Current-month paging had already ended when the month group was added,
                        // so pull-to-load stays off after collapsing.
                        elv_content.setPullLoadEnable(false);
                    }
                }
                // Returning false keeps the list's own expand and collapse behaviour for every
                // group, including the month group.
                return false;
            }
        });
        //绑定失败监听器
        mFailure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry is a fresh first-page load: isLoadMore is false, so page is reset rather
                // than advanced.
                loadNetWorkData(true, false);
            }
        });

        //请求网络
        loadNetWorkData(true, false);
    }

    /**
     * @param isLoadMore 是否加载更多
     */
    public void loadNetWorkData(boolean isNeedLoading, final boolean isLoadMore) {
        //判断审核的门店信息
        UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
        // A store with no info or an empty status cannot load earnings. The review dialog is
        // shown, the refresh is finished, and either the empty prompt or the existing rows stay
        // visible.
        if (storeInfo == null || TextUtils.isEmpty(storeInfo.status)) {
            DialogManager.showReview(getActivity(), false);
            finishLoadData();
            if (contentAdapter != null) {
                contentAdapter.notifyDataSetChanged();
            }
            if (li_content.size() <= 0) {
                mView.setVisibility(View.VISIBLE);
                mFailure.setVisibility(View.GONE);
            } else {
                mView.setVisibility(View.GONE);
            }
            return;
        }
        if (isNeedLoading) {
            showLoadingDialog();
        }
        if (isLoadMore) {
            // Example: with currentPage 0, the first load sends page 0 and a load-more sends page
            // 1; if that load-more fails, page goes back to 0.
            page++;
        } else {
            page = currentPage;
        }
        System.out.println("====page====" + page);

        //获取登录返回对象
        UserInfo app = MyApp.getInstance().userInfo;
        // With no logged-in user no request is sent, and only the spinner and refresh state are
        // cleared.
        if (app != null) {
            AjaxParams params = new AjaxParams();
            params.put("monthType", monthType);//代表当月的数据
            params.put("page", page + "");
            params.put("supplyStoreId", storeInfo.supplyStoreId);
            String url = "https://api.example/order/todayOrderClassicStatistics.do";

            FinalHttp fh = new FinalHttp();
            // The session token is sent as a Bearer Authorization header on every request.
            fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());

            fh.post(url, params, new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (isAdded()){
                        showMessage(getString(R.string.request_failure));
                    }
                    // Only a load-more had advanced page, so only a load-more steps it back.
                    if (isLoadMore) {
                        page--;
                    }
                    dismissMyDialog();
                    finishLoadData();
                    // Existing rows stay on screen after a failure; the failure view replaces only
                    // an empty list.
                    if (li_content.size() <= 0) {
                        mFailure.setVisibility(View.VISIBLE);
                        mView.setVisibility(View.GONE);
                    } else {
                        mFailure.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // Parsing errors, including a missing obj, show the failure view when the list
                    // is empty. The finally block still ends the refresh and closes the dialog on
                    // every path.
                    try {
                        System.out.println("===订单收入=====" + t);
                        Gson gson = new Gson();
                        Type type = new TypeToken<BasicAllResponseInfo<BigInfo>>() {
                        }.getType();
                        BasicAllResponseInfo<BigInfo> responseInfo = gson.fromJson(t.toString(), type);

                        // success is the server's own flag; a transport success with success false
                        // is handled in the else branch below.
                        if (responseInfo.success) {
                            mFailure.setVisibility(View.GONE);
                            mView.setVisibility(View.GONE);
                            BigInfo bigInfo = responseInfo.obj;
                            System.out.println("yesterdayEarning======" + bigInfo.yesterdayEarning);
                            //设置昨日收入
                            if (bigInfo.yesterdayEarning != null) {
                                String yesterdayEarning = bigInfo.yesterdayEarning;
                                // Each total is passed through UiUtils.setTwoDouble before
                                // display; a null total skips that call and shows "0.0".
                                String yesterdayEarningTwoDouble = UiUtils.setTwoDouble(yesterdayEarning);
                                tv_money.setText(yesterdayEarningTwoDouble);
                            } else {
                                tv_money.setText("0.0");
                            }

                            //设置本月收入
                            if (bigInfo.monthEarning != null) {
                                String monthEarning = bigInfo.monthEarning;
                                String monthEarningTwoDouble = UiUtils.setTwoDouble(monthEarning);
                                mTv_month_profit.setText(monthEarningTwoDouble);
                            } else {
                                mTv_month_profit.setText("0.0");
                            }

                          //设置累计收入
                            if (bigInfo.yearEarning != null) {
                                String yearEarning = bigInfo.yearEarning;
                                String yearEarningTwoDouble = UiUtils.setTwoDouble(yearEarning);
                                mTv_add_income.setText(yearEarningTwoDouble);
                            } else {
                                mTv_add_income.setText("0.0");
                            }


                            if (bigInfo.earningOfDays != null) {
                                // Pages are appended, not replaced, so li_content grows until
                                // onRefreshData clears it.
                                li_content.addAll(bigInfo.earningOfDays);
                            } else {
                                li_content.addAll(new ArrayList<EarningOfDays>());
                            }
                            // The adapter is created once, on the first successful response,
                            // around li_content itself; later responses only need
                            // notifyDataSetChanged.
                            if (contentAdapter == null) {
                                contentAdapter = new ProfitExpandableListAdapter(activity, li_content);
                                elv_content.setAdapter(contentAdapter);
                            } else {
                                contentAdapter.notifyDataSetChanged();
                            }

                            if (bigInfo.earningOfDays != null) {
                                // A page of 10 or more groups is treated as full, so pull-to-load
                                // stays on to fetch the next page.
                                if (bigInfo.earningOfDays.size() >= 10) {
                                    elv_content.setPullLoadEnable(true);
                                } else {//不够一页数量
                                    // A short page means the current month is finished. A group
                                    // whose date does not match yyyy-MM-dd is appended, and the
                                    // click handler treats it as the last-month toggle. For
                                    // example, 7 day groups become 8 groups, with the toggle last.
                                    li_content.add(new EarningOfDays("2017年7月", new ArrayList<>(), "0"));//上个月分组，点击时加载上个月数据
                                    contentAdapter.notifyDataSetChanged();
                                    elv_content.setPullLoadEnable(false);
                                }
                            } else {
                                // With no earnings list in the response, nothing more can be paged
                                // and no month group is added.
                                elv_content.setPullLoadEnable(false);
                            }
                        } else {
                            // The server's error code is passed to AppErrorCodeUtils, and its
                            // message is also shown.
                            AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                            showMessage(responseInfo.msg);
                            if (isLoadMore) {
                                page--;
                            }
                            if (li_content.size() <= 0) {
                                mFailure.setVisibility(View.VISIBLE);
                                mView.setVisibility(View.GONE);
                            } else {
                                mFailure.setVisibility(View.GONE);

                            }
                        }
                    } catch (Exception e) {
                        // Existing rows stay on screen after a parse error; the failure view
                        // appears only when the list is empty.
                        e.printStackTrace();
                        if (li_content.size() <= 0) {
                            mFailure.setVisibility(View.VISIBLE);
                            mView.setVisibility(View.GONE);
                        }
                    } finally {
                        // 关闭刷新和显示框
                        finishLoadData();
                        dismissMyDialog();
                    }
                }
            });
        } else {
            dismissMyDialog();
            finishLoadData();
        }
    }

    /**
     * 加载上个月数据
     *
     * @param isLoadMore 是否加载更多
     */
    public void loadLastMonthData(boolean isNeedLoading, final boolean isLoadMore) {

        //判断审核的门店信息
        UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
        // Same review gate as loadNetWorkData, except that the adapter is not notified here.
        if (storeInfo == null || TextUtils.isEmpty(storeInfo.status)) {
            DialogManager.showReview(getActivity(), false);
            finishLoadData();
            if (li_content.size() <= 0) {
                mView.setVisibility(View.VISIBLE);
                mFailure.setVisibility(View.GONE);
            } else {
                mView.setVisibility(View.GONE);
            }
            return;
        }
        if (isNeedLoading) {
            showLoadingDialog();
        }
        if (isLoadMore) {
            page++;
        } else {
            // Called from the group click with isLoadMore false, so the first last-month request
            // uses currentPage, just like the first current-month request.
            page = currentPage;
        }
        System.out.println("====page====" + page);

        //获取登录返回对象
        UserInfo app = MyApp.getInstance().userInfo;
        if (app != null) {
            AjaxParams params = new AjaxParams();
            params.put("monthType", monthType);//代表上个月的数据
            params.put("page", page + "");
            params.put("supplyStoreId", storeInfo.supplyStoreId);
            String url = "https://api.example/order/todayOrderClassicStatistics.do";

            FinalHttp fh = new FinalHttp();
            fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());

            // These callbacks mirror loadNetWorkData, except in how rows are recorded and that no
            // month group is appended.
            fh.post(url, params, new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (isAdded()){
                        showMessage(getString(R.string.request_failure));
                    }
                    if (isLoadMore) {
                        page--;
                    }
                    dismissMyDialog();
                    finishLoadData();
                    if (li_content.size() <= 0) {
                        mFailure.setVisibility(View.VISIBLE);
                        mView.setVisibility(View.GONE);
                    } else {
                        mFailure.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        System.out.println("===上个月订单收入=====" + t);
                        Gson gson = new Gson();
                        Type type = new TypeToken<BasicAllResponseInfo<BigInfo>>() {
                        }.getType();
                        BasicAllResponseInfo<BigInfo> responseInfo = gson.fromJson(t.toString(), type);

                        if (responseInfo.success) {
                            mFailure.setVisibility(View.GONE);
                            mView.setVisibility(View.GONE);
                            BigInfo bigInfo = responseInfo.obj;
                            System.out.println("yesterdayEarning======" + bigInfo.yesterdayEarning);
                            //设置昨日收入
                            if (bigInfo.yesterdayEarning != null) {
                                String yesterdayEarning = bigInfo.yesterdayEarning;
                                String yesterdayEarningTwoDouble = UiUtils.setTwoDouble(yesterdayEarning);
                                tv_money.setText(yesterdayEarningTwoDouble);
                            } else {
                                tv_money.setText("0.0");
                            }

                            //设置本月收入
                            if (bigInfo.monthEarning != null) {
                                String monthEarning = bigInfo.monthEarning;
                                String monthEarningTwoDouble = UiUtils.setTwoDouble(monthEarning);
                                mTv_month_profit.setText(monthEarningTwoDouble);
                            } else {
                                mTv_month_profit.setText("0.0");
                            }

                            //设置累计收入
                            if (bigInfo.yearEarning != null) {
                                String yearEarning = bigInfo.yearEarning;
                                String yearEarningTwoDouble = UiUtils.setTwoDouble(yearEarning);
                                mTv_add_income.setText(yearEarningTwoDouble);
                            } else {
                                mTv_add_income.setText("0.0");
                            }


                            if (bigInfo.earningOfDays != null) {
                                li_content.addAll(bigInfo.earningOfDays);
                                // Rows go into both lists, so a later collapse can remove every
                                // last-month page loaded so far.
                                last_monthList.addAll(bigInfo.earningOfDays);
                            } else {
                                li_content.addAll(new ArrayList<EarningOfDays>());
                            }
                            if (contentAdapter == null) {
                                contentAdapter = new ProfitExpandableListAdapter(activity, li_content);
                                elv_content.setAdapter(contentAdapter);
                            } else {
                                contentAdapter.notifyDataSetChanged();
                            }

                            if (bigInfo.earningOfDays != null) {
                                if (bigInfo.earningOfDays.size() >= 10) {
                                    elv_content.setPullLoadEnable(true);
                                } else {//不够一页数量
                                    // A short last-month page only ends paging; no extra group is
                                    // added after it.
                                    elv_content.setPullLoadEnable(false);
                                }
                            } else {
                                elv_content.setPullLoadEnable(false);
                            }
                        } else {
                            AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                            showMessage(responseInfo.msg);
                            // Existing rows stay on screen after a server error; the failure view
                            // replaces only an empty list.
                            if (li_content.size() <= 0) {
                                mFailure.setVisibility(View.VISIBLE);
                                mView.setVisibility(View.GONE);
                            } else {
                                mFailure.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (li_content.size() <= 0) {
                            mFailure.setVisibility(View.VISIBLE);
                            mView.setVisibility(View.GONE);
                        }
                    } finally {
                        // 关闭刷新和显示框
                        finishLoadData();
                        dismissMyDialog();
                    }
                }
            });
        }
    }


    /**
     * Gson target for the response's obj field; fields are matched by name, so these names must
     * match the server's JSON keys.
     */
    class BigInfo {
        private String totlePages;
        private String totleRecords;
        /**
         * 昨日收入
         */
        private String yesterdayEarning;

        /**
         * 本月收入
         */
        private String monthEarning;

        /**
         * 累计收入
         */
        private String yearEarning;

        /**
         * Groups to append to the list; this is null when the response has no such key, and both
         * loaders check for that.
         */
        public List<EarningOfDays> earningOfDays;


        @Override
        public String toString() {
            return "BigInfo [totlePages=" + totlePages + ", totleRecords="
                    + totleRecords + ", yesterdayEarning=" + yesterdayEarning
                    +", monthEarning=" + monthEarning + ", yearEarning=" + yearEarning + ", earningOfDays=" + earningOfDays + "]";
        }
    }

    public static String getData() {
        // Uses the device's default time zone and the same yyyy-MM-dd shape that the group click
        // uses to tell day groups from the month group.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        return df.format(new Date());// new Date()为获取当前系统时间
    }

    @Override
    public void onRefreshData() {
        // Pull-to-load is turned off first so that no load-more can run while the list is being
        // rebuilt.
        elv_content.setPullLoadEnable(false);
        isPullRefleshing = true;
        // The list is cleared and the adapter notified before the reload, so old rows are not
        // shown alongside the new first page.
        li_content.clear();
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
        // Resetting currentPage and monthType makes the next loadNetWorkData request page 0 of the
        // current month.
        currentPage = 0;
        monthType = "0";
        loadNetWorkData(false, false);
    }


    @Override
    public void onLoadMoreData() {
        // In last-month mode, pull-to-load pages through last month's data rather than the current
        // month's.
        if ("0".equals(monthType)) {
            loadNetWorkData(false, true);
        } else {
            loadLastMonthData(false, true);
        }
    }
}
