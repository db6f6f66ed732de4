/*
 * Base for product-management list screens: it loads a paged product list from the server, records
 * the products the user edits, and uploads batch stock changes. loadProductInfo posts the store
 * id, page, name, sort type and status filters with a bearer token, then parses the reply into
 * BasicAllResponseInfo<BigInfo>. It updates currentPage and pull-to-load, then hands the result to
 * the subclass's finishLoading or failLoading. The adapter reports each edit through editedInfo
 * into map_selectProduct. uploadEditProductInfo reads that map, writes the new stock values, posts
 * them, and puts the old values back if the save does not go through.
 */
package com.daltalia.fragment.product;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.product.ProductManageAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.ProductManageInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.ResolveJsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 商品管理基类
 */
public abstract class BaseProductManageFragment extends BaseXListViewFragment implements View.OnClickListener, ProductManageAdapter.EditedListener {
    /** 搜索列表 */
    public List<ProductManageInfo> li_product_search = new ArrayList<>();
    /**
     * Created in loadData; a plain first-page load clears it, while load-more and search results
     * leave its contents in place.
     */
    public List<ProductManageInfo> li_product;
    public ProductManageAdapter productAdapter;
    /** 选择的商品 */
    public Map<String, ProductManageInfo> map_selectProduct = new HashMap<>();
    /**
     * Buffer dialog shown only when loadProductInfo is called with isNeedLoad; both response
     * callbacks dismiss it.
     */
    Dialog dialog;
    /** 标记当前页 */
    public int markPage = 0;
    /** 是否加载更多 */
    public boolean isHasLoadMoreProduct;
    /**
     * Bounds for both icons are set to their minimum size in loadData, because a Drawable without
     * bounds draws nothing.
     */
    private Drawable img_edit;
    private Drawable img_save;
    public View mView;
    public TextView load_prompt;
    public ImageView load_image;
    public LinearLayout mainView;
    public View mFailure;
    /**
     * Registered in onActivityCreated and unregistered in onDestroy; it reloads the list on the
     * product refresh broadcast.
     */
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        // Every subclass shares this layout; it is inflated without a parent, and the base list
        // view setup works on it.
        return inflater.inflate(R.layout.fragment_product_manage_child_layout, null);
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        li_product = new ArrayList<>();
        img_edit = ContextCompat.getDrawable(activity, R.drawable.icon_edit);
        img_edit.setBounds(0, 0, img_edit.getMinimumWidth(), img_edit.getMinimumHeight());
        img_save = ContextCompat.getDrawable(activity, R.drawable.icon_save);
        img_save.setBounds(0, 0, img_save.getMinimumWidth(), img_save.getMinimumHeight());

        mainView = (LinearLayout) findView(R.id.mainView);
        // mView is the prompt container, and the prompt text and image are looked up inside it
        // rather than in the root view.
        mView = findView(R.id.prompt);
        mFailure = findView(R.id.failure);
        load_prompt = (TextView) this.mView.findViewById(R.id.load_prompt);
        load_image = (ImageView) this.mView.findViewById(R.id.load_image);
        load_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_state_search));
        // getString needs the fragment to be attached to an activity, so the empty-list text is
        // set only while isAdded is true.
        if (isAdded()) {
            load_prompt.setText(getString(R.string.request_no_goods));
        }
    }

    @Override
    public void initListener(View... view) {
        // Only the start of a touch scroll does work: it resets the adapter and hides the soft
        // keyboard; idle, fling and onScroll do nothing.
        xlv_content.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    // 正在滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // productAdapter is a public field that can still be null here, so
                        // reSetData is skipped until an adapter has been set.
                        if (productAdapter != null) {
                            productAdapter.reSetData();
                        }
                        // getCurrentFocus returns null when no view has focus, so getWindowToken
                        // can throw; the catch only prints the stack trace and the scroll carries
                        // on.
                        try {
                            //隐藏软键盘
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            boolean isOpen = imm.isActive();
                            if (isOpen) {
                                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // 手指抬起时滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 加载商品信息
     *
     * @param url          请求地址
     * @param isNeedLoad   是否需加载
     * @param isLoadMore   是否需加载更多
     * @param orderType    排序方式（商品编号-0  菜谱码-1）
     * @param productName  产品名称
     * @param isSearch     是否是搜索
     * @param productType  产品种类(上架 下架 全部)
     */
    public void loadProductInfo(String url, boolean isNeedLoad, final boolean isLoadMore,
                                String orderType, String productName, final boolean isSearch, String productType) {
        try {
            UserStoreInfo userStoreInfo = MyApp.getInstance().storeInfo;
            if (userStoreInfo != null) {
                if (isNeedLoad) {
                    dialog = DialogManager.getBufferDialog(getActivity(), getActivity().getString(R.string.request_loading));
                    dialog.show();
                }

                // Load-more asks for the page after currentPage, and a refresh asks for
                // currentPage again. For example, with currentPage 2, load-more sends page 3, and
                // currentPage becomes 3 only when the reply succeeds.
                if (isLoadMore) {
                    markPage = currentPage + 1;
                } else {
                    markPage = currentPage;
                }
                String status = null;
                MyApp instance = MyApp.getInstance();
                if (instance == null) {
                    return;
                }

                AjaxParams params = new AjaxParams();
                params.put("supplyStoreId", instance.storeInfo.supplyStoreId);
                // A search always sends page 0, but markPage is still copied into currentPage when
                // the search succeeds.
                if (isSearch) {
                    params.put("page", "0");
                } else {
                    params.put("page", "" + markPage);
                }
                params.put("name", productName);
                params.put("type", orderType);
                // productType "-1" sends no status, so every product is listed; "0" or "1" is sent
                // as the status; any other value also sends no status.
                if (!"-1".equals(productType)) {
                    //status  上下架状态 0为上架 1未下架
                    if ("0".equals(productType)) {
                        status = productType;
                        params.put("status", status);
                    } else if ("1".equals(productType)) {
                        status = productType;
                        params.put("status", status);
                    }
                }
                /*hide
                0全部 1隐藏 2显示*/
                String hide = "0";
                params.put("hide", hide);
                FinalHttp fh = new FinalHttp();
                fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
                // The reply is handled in the callbacks below, each of which ends by calling
                // finishLoadData.
                fh.post(url, params, new AjaxCallBack<String>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // On a network failure the message is shown only while the fragment is
                        // attached; currentPage is untouched, so a retry asks for the same page.
                        super.onFailure(t, errorNo, strMsg);
                        try {
                            if (isAdded()) {
                                showMessage(getString(R.string.request_failure));
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            finishLoadData();
                            failLoading();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // A response without obj makes responseInfo.obj.list throw. The catch
                        // then calls failLoading instead of finishLoading.
                        try {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // builds obj as a BigInfo instead of a generic map.
                            Type type = new TypeToken<BasicAllResponseInfo<BigInfo>>() {
                            }.getType();
                            BasicAllResponseInfo<BigInfo> responseInfo = gson.fromJson(t, type);
                            if (responseInfo.success) {
                                List<ProductManageInfo> li_info = responseInfo.obj.list;
                                // The page counts as loaded only here, after the server reports
                                // success.
                                currentPage = markPage;
                                // A search or load-more reply leaves the current rows in place;
                                // only a plain refresh starts the list over.
                                if (!isLoadMore && !isSearch) {
                                    li_product.clear();
                                }

                                // A response of 10 or more items counts as a full page, so
                                // pull-to-load stays on. Fewer items, or a null list, means the
                                // last page was reached. A search always turns it off.
                                if (!isSearch && li_info != null && li_info.size() >= 10) {
                                    isHasLoadMoreProduct = true;
                                    xlv_content.setPullLoadEnable(true);
                                } else {
                                    isHasLoadMoreProduct = false;
                                    xlv_content.setPullLoadEnable(false);
                                }

                                finishLoading(responseInfo, isSearch);
                            } else {
                                // When the server reports failure, AppErrorCodeUtils handles the
                                // error code, the server message is shown, and the subclass gets
                                // failLoading; the finally block below still runs.
                                AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                                showMessage("" + responseInfo.msg);
                                failLoading();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isAdded()) {
                                showMessage(getString(R.string.request_failure));
                            }
                            failLoading();
                        } finally {
                            if (dialog != null) {
                                dialog.dismiss();
                            }


                            finishLoadData();
                        }
                    }
                });
            } else {//店铺没审核通过 提示审核信息
                // With no store info, no request is sent; the review dialog is shown and the
                // subclass gets an empty response through finishLoading rather than failLoading.
                DialogManager.showReview(getActivity(), false);
                finishLoading(new BasicAllResponseInfo<BigInfo>(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs as soon as the method returns, whether or not a request was posted.
            dismissMyDialog();
        }
    }

    /**
     * 参考库存 编辑
     *
     * @param url    请求地址
     * @param type   修改相同参考库存：0   累加参考库存：1
     * @param status 是否隐藏 false 编辑状态 true show 编辑完成,隐藏编辑框和图标
     */
    public void uploadEditProductInfo(String url, String type, final boolean status) {
        final List<ProductManageInfo> li_selectInfo = getSelectInfo();
        // With no edited products there is nothing to upload, so only the adapter's edit mode is
        // switched.
        if (li_selectInfo.size() == 0) {
            productAdapter.setStatus(status);
        } else {
            UserStoreInfo userStoreInfo = MyApp.getInstance().storeInfo;
            if (userStoreInfo == null) {
                if (isAdded()) {
                    showMessage(getString(R.string.request_failure));
                }
                dismissMyDialog();
            } else {
                final List<String> li_oldStock = new ArrayList<>();
                for (ProductManageInfo info : li_selectInfo) {
                    // New stock is the current stock, passed through MyTextUtils.getStringZero,
                    // plus the signed change, clamped at zero. For example, stock "5" with
                    // stockVariable "-8" gives -3, which becomes 0. A stockVariable that is not an
                    // integer throws NumberFormatException here, before any request.
                    int sum = Integer.parseInt(MyTextUtils.getStringZero(info.stock))
                            + Integer.parseInt(info.stockVariable);
                    if (sum < 0) {
                        sum = 0;
                    }
                    // Old values are kept in the same order as li_selectInfo, because restoreStock
                    // matches the two lists by index.
                    li_oldStock.add(info.stock);
                    // Stock is overwritten before the request so that the serialized list carries
                    // the new values.
                    info.stock = sum + "";
                }

                showLoadingDialog();
                AjaxParams params = new AjaxParams();
                params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
                params.put("type", type);
                // The whole selection is sent as one JSON string in the list parameter.
                params.put("list", ResolveJsonHelper.ObjectToJson(li_selectInfo));
                FinalHttp fh = new FinalHttp();
                fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
                fh.post(url, params, new AjaxCallBack<String>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // The request did not go through, so each product gets its old stock back.
                        restoreStock(li_selectInfo, li_oldStock);
                        if (isAdded()) {
                            showMessage(getString(R.string.request_failure));
                        }
                        dismissMyDialog();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BasicAllResponseInfo<String>>() {
                            }.getType();
                            BasicAllResponseInfo<String> responseInfo = gson.fromJson(t, type);
                            if (responseInfo.success) {
                                // On success every recorded product has its pending change
                                // cleared, so stale values are not sent again on the next save.
                                for (Map.Entry<String, ProductManageInfo> entry : map_selectProduct
                                        .entrySet()) {
                                    ProductManageInfo value = entry.getValue();
                                    value.stockVariable = "0";
                                    value.stockReduction = "0";
                                    value.isReferenceValue = false;
                                }
                                // Emptying the map means the next save with no new edits takes the
                                // no-upload branch.
                                map_selectProduct.clear();
                                productAdapter.setStatus(status);
                                onRefreshData();
                            } else {
                                // The server rejected the save, so the old stock values are put
                                // back before the error code is handled.
                                restoreStock(li_selectInfo, li_oldStock);
                                AppErrorCodeUtils.errorCode(getActivity(),
                                        responseInfo.code, responseInfo.msg);
                            }
                            // The server message is shown on success and on rejection alike, but
                            // only while the fragment is attached.
                            if (isAdded()) {
                                showMessage(responseInfo.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissMyDialog();
                        }
                    }
                });
            }
        }

    }

    /**
     * Shape of obj in a list reply; Gson fills the fields by name, so renaming them breaks
     * parsing.
     */
    public class BigInfo {
        public List<ProductManageInfo> list;
        public String totleRecords;
        public String showDate;
        public String date;
        public String totlePages;
        public String stockEditType;

        @Override
        public String toString() {
            return "BigInfo [list=" + list + ", totleRecords=" + totleRecords + ", showDate=" + showDate + ", date=" +
                    date + ", totlePages=" + totlePages + ", stockEditType=" + stockEditType + "]";
        }

    }

    @Override
    public void editedInfo(ProductManageInfo info, int position, int mType,
                           boolean isChangeRack) {
        if (info != null) {
            // Keyed by productNumber as a string, so editing the same product again replaces its
            // entry and each product is uploaded once; a null productNumber becomes the key
            // "null".
            map_selectProduct.put(info.productNumber + "", info);
        }

    }

    /**
     * Order follows HashMap iteration, which is unspecified but is the order uploadEditProductInfo
     * pairs with its saved old stock.
     */
    public List<ProductManageInfo> getSelectInfo() {
        List<ProductManageInfo> li_info = new ArrayList<>();
        Set<String> productSet = map_selectProduct.keySet();
        Iterator<String> productKey = productSet.iterator();
        while (productKey.hasNext()) {
            li_info.add(map_selectProduct.get(productKey.next()));
        }

        return li_info;
    }

    private void restoreStock(List<ProductManageInfo> li_info, List<String> li_oldStock) {
        // Walks li_oldStock by index and writes into li_info at the same position, so li_info must
        // be at least as long.
        for (int i = 0; i < li_oldStock.size(); i++) {
            li_info.get(i).stock = li_oldStock.get(i);
        }
    }

    /** Puts back the stock and status of the first count selected products, after a save that did not go through. */
    protected void restoreStock(List<ProductManageInfo> list, String[] oldStock, String[] oldStatus, int count) {
        // Both arrays need at least count entries, in the same order as list.
        for (int i = 0; i < count; i++) {
            list.get(i).stock = oldStock[i];
            list.get(i).status = oldStatus[i];
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // Any local broadcast with this action reloads the list through onRefreshData.
        intentFilter.addAction("com.daltalia.action_productRefresh");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onRefreshData();
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Unregisters the same receiver instance that onActivityCreated registered.
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
    }

    /**
     * 加载失败
     */
    public abstract void failLoading();

    /**
     * 下拉刷新完成，进行数据处理
     *
     * @param responseInfo
     * @param isSearch
     */
    public abstract void finishLoading(
            BasicAllResponseInfo<BigInfo> responseInfo, boolean isSearch);

    /**
     * Every message hides the soft keyboard using the decor view's window token; the switch has no
     * cases, so msg.what changes nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // peekDecorView returns null before the window's decor exists, and in that case
                // the keyboard is left alone.
                View view = getActivity().getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (msg.what) {

            }
        }

    };

}
