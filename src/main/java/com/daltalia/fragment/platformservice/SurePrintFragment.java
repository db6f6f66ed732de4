/*
 * Shows the labels picked for printing and lets the user choose one printer from two grids, a
 * waterproof label type and a non-waterproof one. It then submits a print confirmation that is
 * charged per sheet. loadData builds the BackLabel list and the sheet total from the intent's
 * LabelInfo list, wires both grids, and calls loadPrinterInfo. A successful printer-list response
 * fills li_one_printer and li_two_printer and passes them to finishLoading, which creates the grid
 * adapters. A grid tap stores printerCode, labelType and that printer's labelPrice and enables the
 * confirm button. onClick then compares the store balance with the charge before loadSurePrintIndo
 * posts the order.
 */
package com.daltalia.fragment.platformservice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.platformservice.NeedPrintLabelAdapter;
import com.daltalia.adapter.platformservice.PrinterAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.app.RNtoAndroid;
import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;
import com.daltalia.main.platformservice.CommitResultActivty;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.LabelInfo;
import com.daltalia.model.PrinterInfo;
import com.daltalia.model.PrinterTypeInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.SListView;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.ResolveJsonHelper;
import com.daltalia.utils.UserUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/***************************************************
 *
 * @Description: 确认打印
 */
public class SurePrintFragment extends BaseTitleFinishFragment implements View.OnClickListener {
    /** 打印标签 */
    private SListView sListView;
    /**
     * Created once in loadData; the null check there keeps a repeated loadData from replacing it.
     */
    private NeedPrintLabelAdapter needPrintLabelAdapter;
    /** 提示防水打印和非防水打印 */
    private TextView mTv_waterproof;
    private TextView mTv_no_waterproof;
    /** 防水打印和非防水打印的打印机 */
    private GridView mGd_waterproof_printer;
    private GridView mGd_nowaterproof_printer;
    /** 打印概要：几个商品，共打印几张 */
    private TextView mPrint_summary;

    /** 确认打印按钮 */
    private TextView mSure_print;
    /** 加载对话框 */
    Dialog dialog;
    private ScrollView mSl_print;
    private Button mSureprint_title_left_btn;

    private PrinterAdapter printerAdapter;
    /**
     * printerAdapter_one backs the waterproof grid (labelType "1") and printerAdapter_two the
     * non-waterproof grid (labelType "0"); both stay null until finishLoading runs, and each
     * grid's click handler calls setSelection on both.
     */
    private PrinterAdapter printerAdapter_one;
    private PrinterAdapter printerAdapter_two;
    private TextView mTv_cost;
    private View mView;
    private ImageView load_image;
    private TextView load_prompt;
    private View mFailure;
    /**
     * Created empty in loadData; its size decides which status view loadPrinterInfo and
     * failLoading show.
     */
    private List<PrinterTypeInfo> li_printer;
    /**
     * li_one_printer holds waterproof printers and li_two_printer non-waterproof ones, appended
     * from each successful response; a grid position indexes straight into its own list.
     */
    private ArrayList<PrinterInfo> li_one_printer;
    private ArrayList<PrinterInfo> li_two_printer;
    /**
     * Random UUID string made once per loadData and sent unchanged with every confirm request from
     * this screen.
     */
    private String sign;
    /**
     * printerCode and labelType are set only by a grid tap, and each price field keeps the
     * labelPrice of the last printer tapped in its own grid.
     */
    private String printerCode;
    private Double waterproof_labelPrice;
    private Double nowaterproof_labelPrice;
    private String labelType;

    /**
     * Total sheets across all labels, e.g. counts "2" and "3" give 5.
     */
    private int sumCount;

    /**
     * Recomputed on each confirm tap as sumCount times the chosen printer's labelPrice.
     */
    private double sumMoney;

    /**
     * One BackLabel per incoming label, serialized into the "list" parameter of the confirm
     * request.
     */
    private List<BackLabel> list;

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sureprint_layout, null);
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        UserUtils.getInformationInLogin(getActivity());
        UUID uuid = UUID.randomUUID();
        sign = uuid.toString();
        System.out.println(".{" + uuid.toString() + "}");
        sListView = (SListView) findView(R.id.slv_content);
        setListViewHeightBasedOnChildren(sListView);
        li_printer = new ArrayList<PrinterTypeInfo>();
        list = new ArrayList<BackLabel>();
        mSureprint_title_left_btn = (Button) findView(R.id.sureprint_title_left_btn);
        mSl_print = (ScrollView) findView(R.id.sl_print);
        /**打印概要相关*/
        mPrint_summary = (TextView) findView(R.id.print_summary);

        mSure_print = (TextView) findView(R.id.sure_print);

        mTv_waterproof = (TextView) findView(R.id.tv_waterproof);
        mTv_no_waterproof = (TextView) findView(R.id.tv_no_waterproof);

        mGd_waterproof_printer = (GridView) findView(R.id.gd_waterproof_printer);
        mGd_nowaterproof_printer = (GridView) findView(R.id.gd_nowaterproof_printer);
        mTv_cost = (TextView) findView(R.id.tv_cost);
        mView = findView(R.id.prompt);
        load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
        load_image = (ImageView) mView.findViewById(R.id.load_image);
        // 加载失败布局
        mFailure = findView(R.id.failure);

        // 设置监听器
        mSureprint_title_left_btn.setOnClickListener(this);
        mFailure.setOnClickListener(this);

        mSure_print.setOnClickListener(this);

        // setOnClickListener makes a view clickable, so clickability is switched off after it;
        // only a grid tap switches it back on.
        mSure_print.setClickable(false);
        mSure_print.setBackgroundResource(R.color.no_click);
        ArrayList<LabelInfo> label_list = getActivity().getIntent().getParcelableArrayListExtra("PRINT_LABLE");
        for (LabelInfo labelInfo : label_list) {
            // count arrives as a string and must parse as an int; an empty or non-numeric value
            // throws out of loadData.
            int count = Integer.parseInt(labelInfo.count);// 转化为int值
            BackLabel backLabel = new BackLabel(labelInfo.supplyProductId, count);
            list.add(backLabel);
            sumCount += count;
        }
        // Until a printer is chosen the cost line shows a charge of 0; the grid handlers rewrite
        // it with the real amount. The product count is the number of LabelInfo entries.
        mTv_cost.setText(list.size() + "个商品，" + "共打印" + sumCount + "张,扣费0元");
        mPrint_summary.setText(label_list.size() + "个商品，" + "共打印" + sumCount + "张");
        System.out.println("label_list======" + label_list.toString());
        if (needPrintLabelAdapter == null) {
            needPrintLabelAdapter = new NeedPrintLabelAdapter(activity, label_list);
            sListView.setAdapter(needPrintLabelAdapter);
        }

        li_one_printer = new ArrayList<PrinterInfo>();
        li_two_printer = new ArrayList<PrinterInfo>();

        mGd_waterproof_printer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("position1========" + position);
                // Marks this position and passes -1 to the other grid's adapter; the fields below
                // are overwritten by whichever grid was tapped last.
                printerAdapter_one.setSelection(position);
                printerAdapter_two.setSelection(-1);
                mSure_print.setBackgroundResource(R.color.can_click);
                mSure_print.setClickable(true);
                printerCode = li_one_printer.get(position).printerCode;
                waterproof_labelPrice = li_one_printer.get(position).labelPrice;
                labelType = "1";
                // Worked: 5 sheets at labelPrice 0.3 give 1.5, which the "######0.00" pattern
                // prints as "1.50", always two decimals and at least one integer digit.
                double sum = sumCount * waterproof_labelPrice;
                DecimalFormat df = new DecimalFormat("######0.00");
                String format = df.format(sum);
                mTv_cost.setText(list.size() + "个商品，" + "共打印" + sumCount + "张,扣费" + format + "元");
                mTv_cost.setVisibility(View.VISIBLE);
            }
        });

        mGd_nowaterproof_printer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("position2========" + position);
                printerAdapter_two.setSelection(position);
                printerAdapter_one.setSelection(-1);
                mSure_print.setBackgroundResource(R.color.can_click);
                mSure_print.setClickable(true);
                printerCode = li_two_printer.get(position).printerCode;
                nowaterproof_labelPrice = li_two_printer.get(position).labelPrice;
                // Mirrors the waterproof handler but records labelType "0" and the price from
                // li_two_printer.
                labelType = "0";
                double sum = sumCount * nowaterproof_labelPrice;
                DecimalFormat df = new DecimalFormat("######0.00");
                String format = df.format(sum);
                mTv_cost.setText(list.size() + "个商品，" + "共打印" + sumCount + "张,扣费" + format + "元");
                mTv_cost.setVisibility(View.VISIBLE);

            }
        });

        // The first load shows the buffer dialog.
        loadPrinterInfo(true, false);

    }

    /**
     * 获取打印机列表
     * 参数：supplyStoreId	供货单位id	int	必须
     * */
    public void loadPrinterInfo(boolean isNeedLoading, boolean isLoadMore) {
        try {
            // 校验用户是否已经登录
            UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
            // Missing store info or an empty status is treated as not logged in: no request is
            // sent, and the prompt view shows only while li_printer is empty.
            if (storeInfo == null || TextUtils.isEmpty(storeInfo.status)) {
                // 显示登录提示信息
                if (li_printer.size() <= 0) {
                    mFailure.setVisibility(View.GONE);
                    mView.setVisibility(View.VISIBLE);
                } else {
                    mView.setVisibility(View.GONE);
                    mFailure.setVisibility(View.GONE);
                }
                dismissMyDialog();
                return;
            }

            if (isNeedLoading) {
                // Kept in the dialog field so the network callbacks can dismiss it when the
                // response arrives.
                dialog = DialogManager.getBufferDialog(getActivity(), getActivity().getString(R.string.request_loading));
                dialog.show();
            }
            MyApp app = MyApp.getInstance();

            if (app == null) {
                return;
            }
            AjaxParams params = new AjaxParams();
            // Reads supplyStoreId from the same storeInfo checked above.
            params.put("supplyStoreId", app.storeInfo.supplyStoreId);

            String url = "https://supply.example/print/printerList.do";
            FinalHttp fh = new FinalHttp();
            // The token is trimmed and sent as a Bearer Authorization header.
            fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
            // FinalHttp posts asynchronously, so the outer finally runs right after the request is
            // queued, and the dialog field is dismissed later by whichever callback fires.
            fh.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        System.out.println("=====打印机列表=查询失败==" + t);
                        // 提示网络异常
                        if (isAdded())
                            showMessage(getString(R.string.request_failure));
                        if (dialog != null)
                            dialog.dismiss();

                        failLoading();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic element type, so Gson builds
                        // PrinterTypeInfo objects inside obj rather than raw maps.
                        Type type = new TypeToken<BasicAllResponseInfo<ArrayList<PrinterTypeInfo>>>() {
                        }.getType();

                        BasicAllResponseInfo<ArrayList<PrinterTypeInfo>> responseInfo = gson.fromJson(t, type);
                        System.out.println("=====打印机列表===responseInfo" + responseInfo.toString());
                        // 判断成功不成功
                        if (responseInfo.success) {
                            ArrayList<PrinterTypeInfo> list_info = responseInfo.obj;
                            if (list_info != null) {
                                for (int i = 0; i < list_info.size(); i++) {
                                    PrinterTypeInfo printerTypeInfo = list_info.get(i);
                                    // Groups are routed by labelType: "0" fills the non-waterproof
                                    // label and li_two_printer, "1" the waterproof ones and
                                    // li_one_printer, and any other value is skipped. Two groups
                                    // of one type leave the later name shown and both printer
                                    // lists appended.
                                    if ("0".equals(printerTypeInfo.labelType)) {// 不防水
                                        System.out.println("toString=====" + printerTypeInfo.toString());
                                        System.out.println("labelTypeName=====" + printerTypeInfo.labelTypeName);
                                        mTv_no_waterproof.setText(printerTypeInfo.labelTypeName);
                                        List<PrinterInfo> list = printerTypeInfo.list;
                                        li_two_printer.addAll(list);
                                    } else if ("1".equals(printerTypeInfo.labelType)) {// 防水
                                        System.out.println("toString=====" + printerTypeInfo.toString());
                                        System.out.println("labelTypeName=====" + printerTypeInfo.labelTypeName);
                                        mTv_waterproof.setText(printerTypeInfo.labelTypeName);
                                        List<PrinterInfo> list = printerTypeInfo.list;
                                        li_one_printer.addAll(list);
                                    }
                                }

                            }
                            // Runs even when obj is null, so every successful response gives the
                            // grids adapters, possibly over empty lists.
                            finishLoading(li_one_printer, li_two_printer);

                        } else {
                            // A server-side failure runs the error-code handler and a toast, then
                            // failLoading.
                            AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                            showMessage("" + responseInfo.msg);

                            failLoading();
                        }

                    } catch (Exception e) {
                        // A parse error is only printed; finally still dismisses the dialog.
                        e.printStackTrace();
                    } finally {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissMyDialog();
        }
    }

    /** 加载失败 */
    public void failLoading() {
        // With no printers kept, the failure view shows; otherwise both views are hidden.
        if (li_printer.size() <= 0) {
            mFailure.setVisibility(View.VISIBLE);
            mView.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.GONE);
            mFailure.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sureprint_title_left_btn:
            getActivity().finish();
            break;
        case R.id.failure:
            // Tapping the failure view retries the printer list with the loading dialog.
            loadPrinterInfo(true, false);
            break;
        case R.id.sure_print:

            // Picks the price matching the grid tapped last; the button only becomes clickable
            // after a grid tap, which sets labelType to "0" or "1".
            if ("0".equals(labelType)) {
                sumMoney = sumCount * nowaterproof_labelPrice;
            } else if ("1".equals(labelType)) {
                sumMoney = sumCount * waterproof_labelPrice;
            }
            UserUtils.getInformationInLogin(this.getActivity());
            String balance = MyApp.getInstance().storeInfo.balance;
            // An empty balance counts as "0". Worked: balance "1.2" against 5 sheets at 0.3 (1.5)
            // opens the insufficient-balance dialog and stops; "2" goes on to loadSurePrintIndo.
            if (TextUtils.isEmpty(balance)) {
                balance = "0";
            }
            if (Double.parseDouble(balance) < sumMoney) {
                DialogManager.surePrintDialog(getActivity(), "账户余额不足，剩余" + balance + "元，请充值后再进行打印操作");
                return;
            } else {
                loadSurePrintIndo();
            }

            break;
        default:
            break;
        }
    }

    // 提交确认打印
    private void loadSurePrintIndo() {
        try {
            // 校验用户是否已经登录
            UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
            // Without login info, returns before any request or dialog.
            if (storeInfo == null || TextUtils.isEmpty(storeInfo.status)) {
                dismissMyDialog();
                return;
            }
            // Unlike the printer list, the confirm request always shows the loading dialog.
            dialog = DialogManager.getBufferDialog(getActivity(), getActivity().getString(R.string.request_loading));
            dialog.show();
            MyApp app = MyApp.getInstance();
            if (app == null) {
                return;
            }
            AjaxParams params = new AjaxParams();
            params.put("supplyStoreId", app.storeInfo.supplyStoreId);
            params.put("printerCode", printerCode);
            params.put("labelType", labelType);
            // Together with sign, the JSON list is identical for repeated confirms from the same
            // screen as long as the labels are unchanged.
            params.put("list", ResolveJsonHelper.ObjectToJson(list));
            params.put("sign", sign);
            System.out.println("list=" + ResolveJsonHelper.ObjectToJson(list));
            String url = "https://supply.example/print/affirmPrint.do";
            FinalHttp fh = new FinalHttp();
            fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
            fh.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        System.out.println("=====确认信息=查询失败==" + t);
                        // A failure here leaves the failure view alone and opens a dialog asking
                        // the user to check the print records page for whether printing succeeded.
                        DialogManager.showDialog(getActivity(), "网络超时，请前往打印记录页面确认是否打印成功", "", "确认前往");
                        // 提示网络异常
                        if (isAdded())
                            showMessage(getString(R.string.request_failure));
                        if (dialog != null)
                            dialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        // An empty body produces no message; only the dialog is dismissed in
                        // finally.
                        if (!TextUtils.isEmpty(t.toString())) {
                            Gson gson = new Gson();
                            // Parsed as a raw BasicAllResponseInfo, because only success, code and
                            // msg are read.
                            Type type = new TypeToken<BasicAllResponseInfo>() {
                            }.getType();

                            BasicAllResponseInfo responseInfo = gson.fromJson(t, type);
                            System.out.println("=====确认信息===responseInfo" + responseInfo.toString());
                            // 判断成功不成功
                            if (responseInfo.success) {
                                // 刷新额度
                                RNtoAndroid.sendEvent(MyApp.getInstance().reactContext, "PlatformService_refreshBalance", null);
                                // After the balance-refresh event is sent through RNtoAndroid with
                                // the app's reactContext, the server msg is passed on as
                                // "CommitResult_msg".
                                String str = responseInfo.msg;
                                Intent intent = new Intent(getActivity(), CommitResultActivty.class);
                                intent.putExtra("CommitResult_msg", str);
                                startActivity(intent);
                            } else {
                                AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                                showMessage("" + responseInfo.msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (dialog != null)
                            dialog.dismiss();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissMyDialog();
        }
    }

    /**
     * Adapters are created only on the first call; later calls keep them and just hide the failure
     * view.
     */
    public void finishLoading(List<PrinterInfo> li_one_printer, List<PrinterInfo> li_two_printer) {
        if (printerAdapter_one == null) {
            printerAdapter_one = new PrinterAdapter(activity, li_one_printer);
            mGd_waterproof_printer.setAdapter(printerAdapter_one);
        }
        if (printerAdapter_two == null) {
            printerAdapter_two = new PrinterAdapter(activity, li_two_printer);
            mGd_nowaterproof_printer.setAdapter(printerAdapter_two);
        }
        mFailure.setVisibility(View.GONE);
    }

    /**
     * Sums each item's measured height from getView and adds one divider between each pair;
     * worked: 3 items of 40px with a 1px divider give 120 + 1 × 2 = 122. Returns unchanged when
     * the list has no adapter.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both specs means MeasureSpec.UNSPECIFIED with size 0, so each item
            // reports its natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * One entry of the confirm request's list: a product id and its sheet count parsed from
     * LabelInfo.
     */
    class BackLabel {
        public int supplyProductId;
        public int count;

        public BackLabel(int supplyProductId, int count) {
            this.supplyProductId = supplyProductId;
            this.count = count;
        }

        @Override
        public String toString() {
            return "BackLabel [supplyProductId=" + supplyProductId + ", count=" + count + "]";
        }
    }
}
