/*
 * Shows a store's product list in an editable list, loads pages and searches through the inherited
 * loadProductInfo, and sends batch edits of price, stock and listing status to the server. A tap
 * on the edit control reaches setStatus. In edit mode it checks the selected products' prices
 * against reference bounds and computes their stock changes before calling uploadEditProductInfo;
 * outside edit mode it only switches the adapter into edit mode. The upload changes stock and
 * status in place and keeps snapshots for restoreStock when the request fails or is rejected.
 * Search results and the full list live in separate lists, and isSearch decides which one the item
 * clicks read.
 */
package com.daltalia.fragment.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.product.ProductManageAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.main.AddProductImageActivity;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.ProductDetails;
import com.daltalia.model.ProductManageInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.ResolveJsonHelper;
import com.daltalia.utils.Tool;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SpecialAllProductFragment extends BaseProductManageFragment {

    /**
     * Created by the first finishLoading call and null until then; setStatus checks for null, and
     * restore only prints the exception a null adapter causes.
     */
    public ProductManageAdapter productAdapter;
    /**
     * Set true by onEditListen; an out-of-range edited price opens the price dialog in setStatus
     * only while this is true.
     */
    public boolean isValue;
    /**
     * Edit mode chosen by the last toggle in setStatus; true means the adapter was switched into
     * edit mode.
     */
    public boolean status;
    ProductManageInfo productManageInfo;
    /**
     * While true, a listed product whose stock would fall to zero or below stops the upload with
     * the abnormal stock prompt. Message 1 on mHandler clears it, and onEditListen with isEdit
     * false sets it again.
     */
    private boolean isSure = true;
    /**
     * Set when a row opens the details screen and cleared by the next onResume, which then copies
     * the edited details back into the list.
     */
    private boolean isDetails = false;
    /**
     * Read from shared preferences with default "false"; only the exact text "false" enables the
     * zero-stock prompt.
     */
    private String isNewStock;
    private SpecialBaseProductManageFragment specialBaseProductManageFragment;
    /**
     * Passed unchanged as the last argument of every loadProductInfo call, so all loads of this
     * fragment share one status filter.
     */
    private String loadStatus;
    /**
     * Passed to the abnormal stock prompt. What 1 turns off the zero-stock check and reruns
     * setStatus, what 2 rereads isNewStock from preferences and reruns it, and other codes are
     * ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    isSure = false;
                    setStatus();
                    break;
                case 2:
                    isNewStock = Tool.getStringFromSharedPreferences(getActivity(), "isNewStock", "false");
                    setStatus();
                    break;
            }
        }
    };
    private boolean isSearch = false;

    /**
     * Android recreates fragments through a public no-argument constructor; a fragment made this
     * way leaves specialBaseProductManageFragment and loadStatus null.
     */
    public SpecialAllProductFragment() {
    }

    /**
     * The parent receives onEditCallBack whenever edit mode changes, and status becomes the filter
     * sent with every list load.
     */
    public SpecialAllProductFragment(SpecialBaseProductManageFragment specialBaseProductManageFragment, String status) {
        this.specialBaseProductManageFragment = specialBaseProductManageFragment;
        this.loadStatus = status;
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... params) {
        super.loadData(savedInstanceState, params);

        // Read before any upload can run, so uploadEditProductInfo has a value to compare with
        // "false".
        isNewStock = Tool.getStringFromSharedPreferences(getActivity(), "isNewStock", "false");

        // Any touch on the main view drops back from search results to the full list; returning
        // false leaves the touch unconsumed.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    restore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        xlv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                try {
                    // The row position is one more than the list index, so row 1 maps to index 0;
                    // the list read must match what the adapter shows, hence the isSearch switch.
                    if (isSearch) {
                        productManageInfo = li_product_search.get(position - 1);
                    } else {
                        productManageInfo = li_product.get(position - 1);
                    }
                    if (productManageInfo != null) {
                        // Request code 300 is the one onActivityResult checks, and isDetails makes
                        // the next onResume copy the changed details back into the tapped row.
                        Intent intent = new Intent(getActivity(), AddProductImageActivity.class);
                        intent.putExtra("prodid", productManageInfo.supplyProductId);
                        intent.putExtra("isspec", 0);
                        intent.putExtra("isAdd", false);
                        isDetails = true;
                        getActivity().startActivityForResult(intent, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        try {
            // The failure view retries exactly the first-page load that runs right after it.
            mFailure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    loadProductInfo("https://api.example/product/storeProductList.do", true, false, "2", "", false, loadStatus);
                }
            });
            loadProductInfo("https://api.example/product/storeProductList.do", true, false, "2", "", false, loadStatus);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Does nothing until a load has created li_product. An empty name only shows a toast; any
     * other name runs a search load, and finishLoading puts its results in li_product_search.
     */
    public void searchProduct(String productName) {
        if (li_product != null) {
            if (productName.equals("")) {
                ToastUtil.shortToast(getActivity(), "请输入需要搜索的菜名");
            } else {
                loadProductInfo("https://api.example/product/storeProductList.do", true, false, "2", productName, true, loadStatus);
            }
        }
    }

    /**
     * Leaves search mode: isView sets the empty view for the full list, li_product goes back to
     * the adapter and load-more is turned off.
     */
    private void restore() {
        isSearch = false;
        isView(isSearch);
        try {
            if (li_product != null) {
                productAdapter.addList(li_product);
            }
            productAdapter.notifyDataSetChanged();

            xlv_content.setPullLoadEnable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles edit mode, but only while the store's status is "1"; otherwise the review dialog is
     * shown. When the adapter is already in edit mode, the selection is validated first and any
     * failed check returns early, keeping edit mode; only a passing selection leaves through
     * uploadEditProductInfo.
     */
    public void setStatus() {
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
        if (storeInfo != null && "1".equals(storeInfo.status)) {//商铺正常
            handler.sendEmptyMessage(0);
            // An empty or not yet loaded list only shows a toast.
            if (li_product != null && li_product.size() > 0) {
                if (productAdapter != null) {
                    if (productAdapter.getStatus()) {
                        // The first selected product with isUnit false has its reference flag
                        // cleared and ends the toggle here, so the adapter stays in edit mode.
                        for (ProductManageInfo mm : getSelectInfo()) {
                            /*部分异常不能上架*/
                            if (!mm.isUnit) {
                                mm.isReferenceValue = false;
                                productAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        List<ProductManageInfo> selectInfo = getSelectInfo();
                        System.out.println("selectInfo====0" + selectInfo.toString());
                        // flag listed products whose price lies outside the reference range
                        for (ProductManageInfo info1 : selectInfo) {
                            if ("1".equals(info1.status)) {
                                String saleUnitName = info1.saleUnitName;
                                if (!info1.isReferenceValue) {
                                    // For 件 the price must not go below pieceBottomPrice: bottom
                                    // "5.0" and price "4.5" give true. For 斤 the price must not go
                                    // above cattyTopPrice: top "8" and price "9" give true. Other
                                    // units keep their flag. A null or non-numeric bound throws
                                    // out of setStatus, since nothing here catches it.
                                    if (saleUnitName.equals("件")) {
                                        String pieceBottomPrice = info1.pieceBottomPrice;
                                        String price = MyTextUtils.getStringZero(info1.price);
                                        double pieceBottomPriceInt = Double.parseDouble(pieceBottomPrice);
                                        double priceInt = Double.parseDouble(price);
                                        info1.isReferenceValue = priceInt < pieceBottomPriceInt;
                                    } else if (saleUnitName.equals("斤")) {
                                        String cattyTopPrice = info1.cattyTopPrice;
                                        String price = MyTextUtils.getStringZero(info1.price);
                                        double cattyTopPriceInt = Double.parseDouble(cattyTopPrice);
                                        double priceInt = Double.parseDouble(price);
                                        info1.isReferenceValue = priceInt > cattyTopPriceInt;
                                    }
                                }
                            }
                        }
                        // Edited rows are rechecked with the same bounds whatever their current
                        // flag. The first row that is out of range and listed, reached while
                        // isValue is true, opens the price dialog with the selection and stops the
                        // toggle.
                        List<ProductManageInfo> editedList = productAdapter.getEditedList();
                        productAdapter.notifyDataSetChanged();
                        for (ProductManageInfo editedInfo : editedList) {
                            String saleUnitName = editedInfo.saleUnitName;
                            if (saleUnitName.equals("件")) {
                                String pieceBottomPrice = editedInfo.pieceBottomPrice;
                                String price = MyTextUtils.getStringZero(editedInfo.price);
                                double pieceBottomPriceInt = Double.parseDouble(pieceBottomPrice);
                                double priceInt = Double.parseDouble(price);
                                editedInfo.isReferenceValue = priceInt < pieceBottomPriceInt;
                            } else if (saleUnitName.equals("斤")) {
                                String cattyTopPrice = editedInfo.cattyTopPrice;
                                String price = MyTextUtils.getStringZero(editedInfo.price);
                                double cattyTopPriceInt = Double.parseDouble(cattyTopPrice);
                                double priceInt = Double.parseDouble(price);
                                editedInfo.isReferenceValue = priceInt > cattyTopPriceInt;
                            }
                            if (editedInfo.isReferenceValue && isValue && "1".equals(editedInfo.status)) {
                                productAdapter.getTopTip();
                                productAdapter.notifyDataSetChanged();
                                DialogManager.edit_pound_specialall(getActivity(), selectInfo, this, productAdapter,
                                        xlv_content);
                                return;
                            }
                        }
                        for (ProductManageInfo info1 : selectInfo) {
                            // stockVariable becomes the sum of the two adjustments: addend "5" and
                            // reduction "-2" give "3". uploadEditProductInfo adds it to stock
                            // without passing it through getStringZero, so it must be set here
                            // first.
                            int stockAddendInt = Integer.parseInt(MyTextUtils.getStringZero(info1.stockAddend));
                            int stockReductionInt = Integer.parseInt(MyTextUtils.getStringZero(info1.stockReduction));
                            info1.stockVariable = String.valueOf(stockAddendInt + stockReductionInt);
                            // a listed product needs a positive price
                            if ("1".equals(info1.status)
                                    && Double.parseDouble(MyTextUtils.getStringZero(info1.price)) <= 0.0) {
                                // getString needs an attached fragment, so the message is skipped
                                // when detached; the toggle stops either way.
                                if (isAdded()) {
                                    showMessage(getString(R.string.product_price_not_empty));
                                }
                                return;
                            }
                        }
                        System.out.println("======selectInfo====" + selectInfo);
                    }
                    // Flips edit mode. True enters edit mode and locks pull-to-refresh; false
                    // starts the upload and reenables pull-to-refresh at once, without waiting for
                    // the reply.
                    status = !productAdapter.getStatus();
                    if (status) {
                        productAdapter.setStatus(status);
                        specialBaseProductManageFragment.onEditCallBack(status);
                        xlv_content.setPullRefreshEnable(false);
                    } else {
                        uploadEditProductInfo("https://api.example/product/editStoreProductBatch.do", "2", status);
                        xlv_content.setPullRefreshEnable(true);
                    }
                }
            } else {
                ToastUtil.shortToast(getActivity(), "暂无商品可编辑!");
            }

        } else {
            DialogManager.showReview(getActivity(), false);
        }

    }

    @Override
    public void uploadEditProductInfo(String urlStr, String from, final boolean status) {
        final List<ProductManageInfo> li_selectInfo = getSelectInfo();
        if (li_selectInfo.size() == 0) {
            productAdapter.setStatus(status);
            specialBaseProductManageFragment.onEditCallBack(status);
        } else {
            UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
            if (storeInfo == null) {
                if (isAdded()) {
                    showMessage(getString(R.string.request_failure));
                }
                dismissMyDialog();
            } else {

                // Every product is checked before any is changed, so a prompt leaves all stocks
                // untouched. The prompt fires when stock plus stockVariable is zero or less for a
                // listed product while isNewStock is "false" and isSure is true.
                for (ProductManageInfo info : li_selectInfo) {
                    int newStock = Integer.parseInt(MyTextUtils.getStringZero(info.stock))
                            + Integer.parseInt(info.stockVariable);
                    if (newStock <= 0 && isNewStock.equals("false") && "1".equals(info.status) && isSure) {//处理部分异常商品
                        DialogManager.abnormalStockPrompt(getActivity(), mHandler);
                        return;
                    }
                }

                // Snapshots follow list order, and restoreStock gets them with their length if the
                // upload fails, is rejected or cannot be parsed.
                final String[] oldStock = new String[li_selectInfo.size()];
                final String[] oldStatus = new String[li_selectInfo.size()];
                int index = 0;
                for (ProductManageInfo info : li_selectInfo) {
                    oldStock[index] = info.stock;
                    oldStatus[index] = info.status;
                    index++;
                    // Stock "3" with stockVariable "-5" gives -2, which is clamped to 0 and sets
                    // the product to status "0"; stock "3" with "2" gives "5" and keeps the
                    // status.
                    int stock = Integer.parseInt(MyTextUtils.getStringZero(info.stock));
                    int stockVarInt = Integer.parseInt(info.stockVariable);
                    stock = stock + stockVarInt;
                    if (stock <= 0) {
                        stock = 0;
                        if (isNewStock.equals("false") && "1".equals(info.status) && isSure) {//处理部分异常商品
                            DialogManager.abnormalStockPrompt(getActivity(), mHandler);
                            return;
                        }
                        info.status = "0";
                    }
                    info.stock = "" + stock;
                }

                showLoadingDialog();
                // The list is serialised after the stock changes above, so the server receives the
                // new stock and status values.
                AjaxParams params = new AjaxParams();
                params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
                System.out.println("====商铺ID==" + MyApp.getInstance().storeInfo.supplyStoreId);
                params.put("type", from);
                params.put("list", ResolveJsonHelper.ObjectToJson(li_selectInfo));
                params.put("break", "0");

                FinalHttp fh = new FinalHttp();
                fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());

                fh.post(urlStr, params, new AjaxCallBack<String>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // A network failure hands the snapshots to restoreStock before the failure
                        // message.
                        restoreStock(li_selectInfo, oldStock, oldStatus, oldStock.length);
                        if (isAdded()) {
                            showMessage(getString(R.string.request_failure));
                        }
                        dismissMyDialog();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        System.out.println("====编辑列表商品信息===" + t);
                        try {
                            Gson gson = new Gson();
                            Type mType = new TypeToken<BasicAllResponseInfo<String>>() {
                            }.getType();
                            BasicAllResponseInfo<String> responseInfo = gson.fromJson(t, mType);

                            // On success, every product in map_selectProduct has its pending
                            // adjustments and reference flag zeroed and the map is cleared. Then
                            // the mode switch and parent callback run, and onRefreshData reloads
                            // the first page.
                            if (responseInfo.success) {
                                for (Map.Entry<String, ProductManageInfo> entry : map_selectProduct.entrySet()) {
                                    ProductManageInfo value = entry.getValue();
                                    value.stockVariable = "0";
                                    value.stockAddend = "0";
                                    value.stockReduction = "0";
                                    value.isReferenceValue = false;
                                }
                                map_selectProduct.clear();
                                productAdapter.setStatus(status);
                                specialBaseProductManageFragment.onEditCallBack(status);
                                onRefreshData();
                            } else {
                                restoreStock(li_selectInfo, oldStock, oldStatus, oldStock.length);
                                // A rejected request restores the snapshots and passes the server
                                // code and message to AppErrorCodeUtils; the server message is
                                // still shown below in both branches.
                                AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                            }
                            if (isAdded()) {
                                showMessage(responseInfo.msg);
                            }

                        } catch (Exception e) {
                            // A parse failure, including a null responseInfo from an empty body,
                            // also restores the snapshots.
                            e.printStackTrace();
                            restoreStock(li_selectInfo, oldStock, oldStatus, oldStock.length);
                            if (isAdded()) {
                                showMessage(getString(R.string.request_failure));
                            }
                        } finally {
                            // The loading dialog is closed on every path of the reply.
                            dismissMyDialog();
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onRefreshData() {
        System.out.println("下拉刷新---------------");
        xlv_content.setPullLoadEnable(false);
        currentPage = 0;
        isSearch = false;
        loadProductInfo("https://api.example/product/storeProductList.do", false, false, "2", "", false, loadStatus);
    }

    @Override
    public void onLoadMoreData() {
        // Requests the next page of the full list with the same filter; currentPage is not changed
        // here.
        loadProductInfo("https://api.example/product/storeProductList.do", false, true, "2", "", false, loadStatus);
    }

    @Override
    public void finishLoading(BasicAllResponseInfo<BigInfo> responseInfo, boolean isSearch) {
        this.isSearch = isSearch;
        if (isSearch) {
            li_product_search.clear();
            if (responseInfo.obj != null) {
                if (responseInfo.obj.list != null && responseInfo.obj.list.size() > 0) {
                    li_product_search.addAll(responseInfo.obj.list);
                }
            }
            if (productAdapter == null) {
                productAdapter = new ProductManageAdapter(activity, li_product_search, 0);
                productAdapter.setListener(this);
                xlv_content.setAdapter(productAdapter);
            } else {
                productAdapter.addList(li_product_search);
                productAdapter.notifyDataSetChanged();
            }
        } else {
            if (responseInfo.obj != null) {
                if (responseInfo.obj.list != null && responseInfo.obj.list.size() > 0) {
                    li_product.addAll(responseInfo.obj.list);
                }
            }
            if (productAdapter == null) {
                productAdapter = new ProductManageAdapter(activity, li_product, 0);
                productAdapter.setListener(this);
                xlv_content.setAdapter(productAdapter);
            } else {
                productAdapter.addList(li_product);
                productAdapter.notifyDataSetChanged();
            }
        }
        isView(isSearch);
    }

    /**
     * Picks the empty-state text for the list in use: the search list gets the not-found text, the
     * full list the no-products text; the failure view is hidden in every case.
     */
    private void isView(boolean isSearch) {
        if (isSearch) {
            if (li_product_search.size() <= 0) {
                mFailure.setVisibility(View.GONE);
                load_prompt.setText("你可能还未添加该商品哦!");
                mView.setVisibility(View.VISIBLE);
            } else {
                mFailure.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
            }
        } else {
            if (li_product.size() <= 0) {
                mFailure.setVisibility(View.GONE);
                load_prompt.setText("你还没有添加任何商品!");
                mView.setVisibility(View.VISIBLE);
            } else {
                mFailure.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void failLoading() {
        if (li_product.size() <= 0) {
            mFailure.setVisibility(View.VISIBLE);
            mView.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.GONE);
            mFailure.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefreshData();

        if (isDetails) {
            isDetails = false;

            ProductDetails mDetails = AddProductImageFragment.mDetails;
            if (mDetails != null) {
                for (ProductManageInfo manageInfo : li_product) {
                    if (manageInfo.supplyProductId.equals(mDetails.supplyProductId)) {
                        manageInfo.levelName = mDetails.levelName;
                        manageInfo.price = mDetails.price;
                        manageInfo.unitWeight = mDetails.unitWeight;
                        manageInfo.stock = mDetails.stock;
                        manageInfo.localityName = mDetails.localityName;
                        manageInfo.saleUnitName = mDetails.saleUnitName;
                        // An empty image or the exact text "_,_,_" keeps the row's old image.
                        if (!TextUtils.isEmpty(mDetails.productImg)
                                && !mDetails.productImg.equals("_,_,_")) {
                            manageInfo.productImg = mDetails.productImg;
                        }
                        manageInfo.packName = mDetails.packName;
                        manageInfo.brandName = mDetails.brandName;
                    }
                }
            }
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 300 whose callback extra is true reloads the first page,
        // with load-more off and currentPage reset to 0 as in onRefreshData.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 300) {
                boolean callback = data.getBooleanExtra("callback", false);
                if (callback) {
                    xlv_content.setPullLoadEnable(false);
                    currentPage = 0;
                    loadProductInfo("https://api.example/product/storeProductList.do", false, false, "2", "", false, loadStatus);
                }
            }
        }
    }

    /**
     * Sets isValue so the price dialog can appear, runs the toggle, and only afterwards resets
     * isSure when isEdit is false, so that reset affects the next toggle, not this one.
     */
    public void onEditListen(boolean isEdit) {
        isValue = true;
        setStatus();

        if (!isEdit) {
            isSure = true;
        }
    }
}
