/*
 * Shows a store's month-by-month income records in a pull-to-refresh list, with an empty-result
 * prompt and a tap-to-retry failure view. loadData binds the views and starts the first request
 * through loadHistoryInfo, which posts the store id with a bearer token and, on success, appends
 * the parsed records to monthOrder_list before handing it to the adapter. The success, failure and
 * no-store paths each choose between mFailure and mView by whether that list is empty.
 * onRefreshData clears the list and reloads, while paging is switched off after each successful
 * load and onLoadMoreData does nothing.
 */
package com.daltalia.fragment.profit;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.profit.HistoryIncomeAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.MonthOrderInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 历史收入fragment
 */
public class HistoryIncomeFragment extends BaseXListViewFragment implements View.OnClickListener {

    /**
     * Created lazily by finishLoading on the first successful load, then reused and only notified
     * on later loads.
     */
    private HistoryIncomeAdapter historyIncomeAdapter;
    /**
     * 网络访问等待Dialog
     */
    private Dialog dialog;
    /**
     * Accumulates every record received; the adapter is built from it, so it must be cleared
     * before a reload or rows would repeat.
     */
    private ArrayList<MonthOrderInfo> monthOrder_list;
    /**
     * 提示信息
     */
    private View mFailure, mView;
    /**
     * Both sit inside mView and are set once in loadData to describe the no-income case.
     */
    private TextView load_prompt;
    private ImageView load_image;

    private Button mHistoryin_title_left_btn;

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_historyincome_layout, null);
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        // Must exist before loadHistoryInfo runs, because every branch there reads its size.
        monthOrder_list = new ArrayList<MonthOrderInfo>();
        mView = findView(R.id.prompt);
        load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
        load_image = (ImageView) mView.findViewById(R.id.load_image);
        mFailure = findView(R.id.failure);
        load_image.setImageDrawable(getActivity().getResources().getDrawable(
                R.drawable.icon_order));
        load_prompt.setText(getString(R.string.request_no_historyin));
        mHistoryin_title_left_btn = (Button) findView(R.id.historyin_title_left_btn);

        mFailure.setOnClickListener(this);
        mHistoryin_title_left_btn.setOnClickListener(this);
        // The first load shows the blocking wait dialog and is not a load-more request.
        loadHistoryInfo(true, false);
    }

    /**
     * isNeedLoading decides whether the buffer dialog is shown; isLoadMore is not read in this
     * body.
     */
    public void loadHistoryInfo(boolean isNeedLoading, boolean isLoadMore) {
        try {
            UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
            // A request is sent only when a store is known and its status is non-empty; otherwise
            // only the prompt views are updated.
            if (storeInfo != null && !TextUtils.isEmpty(storeInfo.status)) {
                if (isNeedLoading) {
                    dialog = DialogManager.getBufferDialog(getActivity(),
                            getActivity().getString(R.string.request_loading));
                    dialog.show();
                }
                MyApp app = MyApp.getInstance();
                if (app == null) {
                    return;
                }
                AjaxParams params = new AjaxParams();
                params.put("supplyStoreId", app.storeInfo.supplyStoreId);
                String url = "https://api.example/order/monthOrderStatistics.do";
                FinalHttp fh = new FinalHttp();
                //token 放在请求头内
                fh.addHeader("Authorization","Bearer " + MyApp.getInstance().token.trim());
                fh.post(url, params, new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        try {
                            System.out.println("=====历史收入=查询失败==" + t);
                            // isAdded guards getString, since the callback may arrive after the
                            // fragment has left its activity.
                            if (isAdded()) {
                                showMessage(getString(R.string.request_failure));
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            finishLoadData();
                            // Shows the retry view only when nothing has been loaded yet, so rows
                            // already on screen stay visible.
                            failLoading();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //记载历史收入
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        boolean failed = false;
                        try {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the nested generic type so
                            // Gson can build the list of MonthOrderInfo.
                            Type type = new TypeToken<BasicAllResponseInfo<ArrayList<MonthOrderInfo>>>() {
                            }.getType();
                            BasicAllResponseInfo<ArrayList<MonthOrderInfo>> responseInfo = gson
                                    .fromJson(t, type);
                            System.out.println("=====历史收入===responseInfo"
                                    + responseInfo.toString());
                            if (responseInfo.success) {
                                // A null obj on a successful response adds nothing, which leads to
                                // the empty prompt below when the list is still empty.
                                ArrayList<MonthOrderInfo> mo_list = responseInfo.obj;

                                if (mo_list != null) {
                                    monthOrder_list.addAll(mo_list);
                                }
                                // Paging is turned off after every successful load, so the list
                                // never asks for more.
                                xlv_content.setPullLoadEnable(false);
                                finishLoading(monthOrder_list);

                            } else {
                                // The error code is handed to the shared handler first, then the
                                // server message is shown as a toast.
                                AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                                showMessage("" + responseInfo.msg);
                                failed = true;
                            }
                        } catch (Exception e) {
                            failed = true;
                            e.printStackTrace();
                        } finally {
                            // Three outcomes: a failure shows the retry view if the list is empty,
                            // an empty success shows the no-income prompt, and data on screen
                            // hides both.
                            if (failed) {
                                failLoading();
                            } else if (monthOrder_list != null && monthOrder_list.size() <= 0) {
                                mFailure.setVisibility(View.GONE);
                                mView.setVisibility(View.VISIBLE);
                            } else {
                                mView.setVisibility(View.GONE);
                                mFailure.setVisibility(View.GONE);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            finishLoadData();
                        }
                    }
                });
            } else {
                // With no usable store, the views follow the same rule as an empty or non-empty
                // success.
                if (monthOrder_list.size() <= 0) {
                    mFailure.setVisibility(View.GONE);
                    mView.setVisibility(View.VISIBLE);
                } else {
                    mView.setVisibility(View.GONE);
                    mFailure.setVisibility(View.GONE);
                }
                dismissMyDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissMyDialog();
        }
    }

    /**
     * The parameter shadows the field; on the first call the adapter is built over the given list,
     * and later calls only ask it to redraw.
     */
    public void finishLoading(List<MonthOrderInfo> monthOrder_list) {

        if (historyIncomeAdapter == null) {
            historyIncomeAdapter = new HistoryIncomeAdapter(activity, monthOrder_list);
            xlv_content.setAdapter(historyIncomeAdapter);
        } else {

            historyIncomeAdapter.notifyDataSetChanged();

        }
    }

    /**
     * For example, a failed refresh after the list was cleared shows the retry view, while a
     * failure with ten rows present hides both views.
     */
    public void failLoading() {
        if (monthOrder_list.size() <= 0) {
            mFailure.setVisibility(View.VISIBLE);
            mView.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.GONE);
            mFailure.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshData() {
        // Clearing and notifying before the request removes old rows at once; no wait dialog is
        // shown because the pull indicator is already visible.
        xlv_content.setPullLoadEnable(false);
        isPullRefleshing = true;
        monthOrder_list.clear();
        if (historyIncomeAdapter != null) {
            historyIncomeAdapter.notifyDataSetChanged();
        }
        currentPage = 0;
        loadHistoryInfo(false, false);
    }

    /**
     * Left empty because paging is disabled after each load.
     */
    @Override
    public void onLoadMoreData() {

    }

    @Override
    public void onClick(View v) {
        // Tapping the failure view retries with the wait dialog; the title button closes the
        // hosting activity.
        switch (v.getId()) {
            case R.id.failure:
                loadHistoryInfo(true, false);
                break;
            case R.id.historyin_title_left_btn:
                getActivity().finish();
                break;
        }
    }

}
