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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 特色商品管理-已下架
 */

public class SpecialSoldOutProductFragment extends BaseProductManageFragment {
    /**
     * Read from shared preferences in loadData and again on message 2 of mHandler, defaulting to
     * "false". While it equals "false", an on-shelf product whose stock would end at zero or below
     * stops the upload with the abnormal stock prompt.
     */
    private String isNewStock;//库存为0时是否不自动下架（"false"时先提示）
    /**
     * While true, the zero-stock check in uploadEditProductInfo returns early and shows the
     * prompt. Message 1 sets it false so the next pass goes through and takes such products off
     * the shelf. onEditListen sets it back to true when called with false.
     */
    private boolean isSure = true;//是否确定下架
    /**
     * Set when a row opens the detail screen. onResume reads it once, clears it, and copies the
     * edited detail fields back into the list.
     */
    private boolean isDetails = false;
    /**
     * Told of every edit-mode change through onEditCallBack. It stays null with the no-argument
     * constructor, so each call is null-checked.
     */
    private SpecialBaseProductManageFragment specialBaseProductManageFragment;
    /**
     * Passed unchanged as the last argument of every loadProductInfo call. It stays null with the
     * no-argument constructor.
     */
    private String loadStatus;

    /**
     * 条目
     */
    ProductManageInfo productManageInfo;


    public SpecialSoldOutProductFragment(SpecialBaseProductManageFragment specialBaseProductManageFragment, String loadStatus) {
        this.specialBaseProductManageFragment = specialBaseProductManageFragment;
        this.loadStatus = loadStatus;
    }

    /**
     * Leaves the parent fragment and loadStatus null.
     */
    public SpecialSoldOutProductFragment() {
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        // The base setup runs before the listeners below are attached to mainView, xlv_content and
        // mFailure.
        super.loadData(savedInstanceState, view);
        isNewStock = Tool.getStringFromSharedPreferences(getActivity(), "isNewStock", "false");
        //触摸时恢复完整列表
        mainView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the page leaves search mode and shows the full list again.
                // Returning false does not consume the event, so child views still get it.
                try {
                    restore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        //点击条目进入商品详情
        xlv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // Picks the list the adapter is showing at the time. Positions are one ahead
                    // of list indexes: position 1 reads index 0. A click at position 0 asks for
                    // index -1, and the catch below handles it.
                    if (isSearch) {
                        productManageInfo = li_product_search.get(position - 1);
                    } else {
                        productManageInfo = li_product.get(position - 1);
                    }
                    if (productManageInfo != null) {
                        Intent intent = new Intent(getActivity(), AddProductImageActivity.class);
                        intent.putExtra("prodid", productManageInfo.supplyProductId);
                        // Opens the detail screen for an existing product ("isAdd" false) with
                        // "isspec" 0.
                        intent.putExtra("isspec", 0);
                        intent.putExtra("isAdd", false);
                        // Marks that onResume must copy the edited fields back from the detail
                        // screen.
                        isDetails = true;
                        // Request code 300 matches the case handled in onActivityResult.
                        getActivity().startActivityForResult(intent, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        try {
            // The retry view reloads the same first page as the initial load below.
            mFailure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadProductInfo("https://api.shop.example/product/storeProductList.do", true, false, "2", "", false, loadStatus);
                }
            });

            // The same product-list request serves every load in this class. The third argument is
            // true only in onLoadMoreData, and the sixth only in searchProduct.
            loadProductInfo("https://api.shop.example/product/storeProductList.do", true, false, "2", "", false,
                    loadStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 搜索
     * 搜索事件
     */
    public void searchProduct(String keyword) {

        // Search only runs once the full list exists. An empty keyword only shows a toast and
        // sends no request.
        if (li_product != null) {
            if (keyword.equals("")) {
                ToastUtil.shortToast(getActivity(), "请输入需要搜索的菜名");
            } else {
                loadProductInfo("https://api.shop.example/product/storeProductList.do", true, false, "2", keyword,
                        true, loadStatus);
            }
        }

    }

    /**=============================================================== 函数 ================================================================*/
    private boolean isSearch=false;
    /**
     * Leaves search mode, updates the empty-state view, gives the full list back to the adapter
     * and turns off load-more.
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
     * 点击编辑事件
     */
    public boolean status;
    /**
     * Toggles edit mode. It acts only when the store status is "1" (otherwise it shows the review
     * dialog) and there are products. When editing is ending, the selection is checked in order:
     * unit flag, price reference, stock change, price. Any failed check returns early and leaves
     * edit mode on. If every check passes, the toggle runs.
     */
    public void setStatus() {
        if (productAdapter != null)
            productAdapter.notifyDataSetChanged();
        UserStoreInfo userStoreInfo = MyApp.getInstance().storeInfo;
        if (userStoreInfo != null && "1".equals(userStoreInfo.status)) {
            // Sends message 0 to the inherited handler before any check.
            handler.sendEmptyMessage(0);
            if (li_product != null && li_product.size() > 0) {
                if (productAdapter != null) {
                    if (productAdapter.getStatus()) {//结束编辑
//						监听查看用户是否选择商品，选择商品则判断是否参考值，然后再进行更新操作，未选择商品直接更新。
                        List<ProductManageInfo> li_selectInfo = getSelectInfo();
                        // A selected product with isUnit false aborts the whole toggle after its
                        // reference flag is cleared.
                        for (ProductManageInfo selectInfo : li_selectInfo) {
                            if (!selectInfo.isUnit) {
                                selectInfo.isReferenceValue = false;
                                productAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        li_selectInfo = getSelectInfo();
                        // 判断价格参考值
                        for (ProductManageInfo selectInfo : li_selectInfo) {
                            // Only on-shelf products that are not already flagged are rechecked
                            // here.
                            if ("1".equals(selectInfo.status)) {//如果选中的商品是上架状态
                                String saleUnitName = selectInfo.saleUnitName;
                                if (selectInfo.isReferenceValue) {
                                    continue;
                                }
                                // For the "件" unit the floor is pieceBottomPrice, so a price of 8
                                // against a floor of 10 is flagged. For the "斤" unit, checked
                                // next, cattyTopPrice is a ceiling, so a price of 12 against 10 is
                                // flagged.
                                if (saleUnitName.equals("件")) {
                                    String pieceBottomPrice = selectInfo.pieceBottomPrice;
                                    String price = MyTextUtils.getStringZero(selectInfo.price);
                                    double pieceBottomPriceInt = Double.parseDouble(pieceBottomPrice);
                                    double priceInt = Double.parseDouble(price);
                                    if (priceInt < pieceBottomPriceInt) {
                                        selectInfo.isReferenceValue = true;
                                    } else {
                                        selectInfo.isReferenceValue = false;
                                    }
                                } else if (saleUnitName.equals("斤")) {
                                    String cattyTopPrice = selectInfo.cattyTopPrice;
                                    String price = MyTextUtils.getStringZero(selectInfo.price);
                                    double cattyTopPriceInt = Double.parseDouble(cattyTopPrice);
                                    double priceInt = Double.parseDouble(price);
                                    if (priceInt > cattyTopPriceInt) {
                                        selectInfo.isReferenceValue = true;
                                    } else {
                                        selectInfo.isReferenceValue = false;
                                    }
                                }
                            }
                        }
                        // Applies the same price rule again to the whole edited list, whatever
                        // each product's status.
                        List<ProductManageInfo> productList = productAdapter.getEditedList();
                        productAdapter.notifyDataSetChanged();
                        for (ProductManageInfo selectInfo2 : productList) {
                            String saleUnitName = selectInfo2.saleUnitName;
                            if (saleUnitName.equals("件")) {
                                String pieceBottomPrice = selectInfo2.pieceBottomPrice;
                                String price = MyTextUtils.getStringZero(selectInfo2.price);
                                double pieceBottomPriceInt = Double.parseDouble(pieceBottomPrice);
                                double priceInt = Double.parseDouble(price);
                                if (priceInt < pieceBottomPriceInt) {
                                    selectInfo2.isReferenceValue = true;
                                } else {
                                    selectInfo2.isReferenceValue = false;
                                }
                            } else if (saleUnitName.equals("斤")) {
                                String cattyTopPrice = selectInfo2.cattyTopPrice;
                                String price = MyTextUtils.getStringZero(selectInfo2.price);
                                double cattyTopPriceInt = Double.parseDouble(cattyTopPrice);
                                double priceInt = Double.parseDouble(price);
                                if (priceInt > cattyTopPriceInt) {
                                    selectInfo2.isReferenceValue = true;
                                } else {
                                    selectInfo2.isReferenceValue = false;
                                }
                            }
                            // The dialog opens only after onEditListen has set isValue, and only
                            // for an on-shelf product. The dialog gets the selection, this
                            // fragment, the adapter and the list view, and the toggle below is
                            // skipped.
                            if (selectInfo2.isReferenceValue && isValue) {
                                if ("1".equals(selectInfo2.status)) {
                                    productAdapter.getTopTip();
                                    productAdapter.notifyDataSetChanged();
                                    DialogManager.edit_pound_specialsoldout(getActivity(), li_selectInfo, SpecialSoldOutProductFragment.this, productAdapter,xlv_content);// 弹出用户选择
                                    return;
                                }
                            }

                        }
                        String _stockAddend;
                        String _stockReduction;
                        String strLev;
                        for (ProductManageInfo info : li_selectInfo) {
                            _stockAddend = MyTextUtils.getStringZero(info.stockAddend);
                            _stockReduction = MyTextUtils.getStringZero(info.stockReduction);
                            strLev = MyTextUtils.getStringZero(info.price);
                            int _stockAddendInt = Integer.parseInt(_stockAddend);
                            int _stockReductionInt = Integer.parseInt(_stockReduction);
                            // The net stock change is the addend plus the reduction. For example,
                            // "5" and "-2" give stockVariable "3". uploadEditProductInfo later
                            // adds this to stock.
                            int stockVariableInt = _stockAddendInt + _stockReductionInt;
                            info.stockVariable = stockVariableInt + "";
                            //不能为0
                            if ("1".equals(info.status)) {
                                // An on-shelf product with a price of zero or less stops the
                                // toggle. isAdded guards getString, which needs an attached
                                // fragment.
                                if (Double.parseDouble(strLev) <= 0) {
                                    if(isAdded())  showMessage(getString(R.string.product_price_not_empty));
                                    return;
                                }
                            }
                        }
                        System.out.println("======selectInfo====" + li_selectInfo);
                    }
                    // Entering edit mode switches the adapter at once. Leaving it goes through the
                    // upload, which switches the adapter only when nothing is selected or the
                    // server reports success.
                    status = !productAdapter.getStatus();
                    if (status) {
                        productAdapter.setStatus(status);
                        if (specialBaseProductManageFragment != null) {
                            specialBaseProductManageFragment.onEditCallBack(status);
                        }
                        //不能下拉刷新
                        xlv_content.setPullRefreshEnable(false);
                    } else {
                    	uploadEditProductInfo("https://api.shop.example/product/editStoreProductBatch.do", "2", status);
                        //可以下拉刷新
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

    /**
     * Set to true only by onEditListen and never cleared in this class. It enables the
     * price-reference dialog in setStatus.
     */
    public boolean isValue;


    /**
     * Handed to DialogManager.abnormalStockPrompt. Message 1 turns off the stock confirmation and
     * reruns setStatus. Message 2 reloads the isNewStock preference and reruns setStatus.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://下架的商品
                    isSure = false;
                    setStatus();
                    break;
                case 2:
                    isNewStock = Tool.getStringFromSharedPreferences(getActivity(), "isNewStock", "false");
                    setStatus();
                    break;
            }
        }

        ;
    };

    @Override
    public void uploadEditProductInfo(String url, final String type, final boolean status) {
        // With no selection, only the mode switch and parent callback happen, and no request is
        // sent.
        final List<ProductManageInfo> li_selectInfo = getSelectInfo();
        if (li_selectInfo.size() == 0) {
            productAdapter.setStatus(status);
            if (specialBaseProductManageFragment != null) {
                specialBaseProductManageFragment.onEditCallBack(status);
            }
        } else {
            UserStoreInfo userStoreInfo = MyApp.getInstance().storeInfo;
            final List<String> oldStock = new ArrayList<String>();
            final List<String> oldStatus = new ArrayList<String>();
            if (userStoreInfo == null) {
                if(isAdded()) showMessage(getString(R.string.request_failure));
                dismissMyDialog();
                return;
            } else {
                for (ProductManageInfo info : li_selectInfo) {
                    int checkTotal = Integer.parseInt(MyTextUtils.getStringZero(info.stock)) + Integer.parseInt(info.stockVariable);
                    // This pre-scan uses the same condition as the prompt in the next loop. So
                    // when the prompt returns, no product's stock or status has been changed yet.
                    if (checkTotal <= 0 && isNewStock.equals("false") && "1".equals(info.status) && isSure) {
                        DialogManager.abnormalStockPrompt(getActivity(), mHandler);
                        return;
                    }
                }
                for (ProductManageInfo info : li_selectInfo) {
                    int stockInt = Integer.parseInt(MyTextUtils.getStringZero(info.stock));
                    int stockVariable = Integer.parseInt(info.stockVariable);
                    // Old values are stored in the same order as li_selectInfo, because
                    // restoreStock pairs them back by index.
                    oldStock.add(info.stock);
                    oldStatus.add(info.status);
                    // A negative total is clamped to zero and takes the product off the shelf. For
                    // example, stock "3" with stockVariable "-5" gives stock "0" and status "0".
                    int total = stockInt + stockVariable;
                    if (total <= 0) {
                        total = 0;
                        if (isNewStock.equals("false") && "1".equals(info.status)) {
                            if (isSure) {
                                DialogManager.abnormalStockPrompt(getActivity(), mHandler);
                                return;
                            }
                        }
                        info.status = "0";
                    }
                    info.stock = total + "";

                }
            }
            // Every later path dismisses this dialog: the finally block on success and the failure
            // callback.
            showLoadingDialog();
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
            System.out.println("====商铺ID==" + MyApp.getInstance().storeInfo.supplyStoreId);
            ajaxParams.put("type", type);
            // The list is serialized after the stock changes above, so the request carries the new
            // totals and statuses.
            ajaxParams.put("list", ResolveJsonHelper.ObjectToJson(li_selectInfo));
            ajaxParams.put("break", "0");
            FinalHttp fh = new FinalHttp();
            fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
            fh.post(url, ajaxParams, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    System.out.println("====编辑列表商品信息===" + t);
                    try {
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<BasicAllResponseInfo<String>>() {
                        }.getType();
                        BasicAllResponseInfo<String> basicInfo = gson.fromJson(t, type);
                        if (basicInfo.success) {
                            // On success, the pending stock changes and reference flags are reset
                            // on every product in map_selectProduct. The map is then emptied
                            // before the mode switch and refresh.
                            for (Map.Entry<String, ProductManageInfo> entry : map_selectProduct.entrySet()) {
                                ProductManageInfo productManageInfo = entry.getValue();
                                productManageInfo.stockVariable = "0";
                                productManageInfo.stockAddend = "0";
                                productManageInfo.stockReduction = "0";
                                productManageInfo.isReferenceValue = false;
                            }
                            map_selectProduct.clear();
                            productAdapter.setStatus(status);
                            if (specialBaseProductManageFragment != null) {
                                specialBaseProductManageFragment.onEditCallBack(status);
                            }
                            //刷新数据
                            onRefreshData();
                        } else {
                            // A rejected response restores the local stock and status, so the list
                            // again matches the server.
                            AppErrorCodeUtils.errorCode(getActivity(), basicInfo.code, basicInfo.msg);
                            restoreStock(li_selectInfo, oldStock, oldStatus);
                        }

                        // The server's message is shown on both success and rejection. A response
                        // that cannot be parsed reaches the catch instead.
                        if(isAdded())  showMessage(basicInfo.msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dismissMyDialog();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // A network failure restores the stock and status values that were changed
                    // before the request.
                    restoreStock(li_selectInfo, oldStock, oldStatus);
                    if(isAdded())  showMessage(getString(R.string.request_failure));
                    dismissMyDialog();
                }
            });
        }
    }

    /**
     * Writes saved values back by index. The loop stops at the shorter of the product list and the
     * saved stock list. Saved statuses always match saved stocks in length, since one loop fills
     * both.
     */
    private void restoreStock(List<ProductManageInfo> list, List<String> stocks, List<String> statuses) {
        for (int i = 0; i < list.size() && i < stocks.size(); i++) {
            list.get(i).stock = stocks.get(i);
            list.get(i).status = statuses.get(i);
        }
    }

    /**==========================================================加载数据==========================================================*/
    @Override
    public void onRefreshData() {
        System.out.println("下拉刷新---------------");
        // Goes back to page 0 of the full list, leaving search mode, with load-more off until a
        // result arrives.
        xlv_content.setPullLoadEnable(false);
        currentPage = 0;
        isSearch = false;
        loadProductInfo("https://api.shop.example/product/storeProductList.do", false, false, "2", "", false,
                loadStatus);
    }

    @Override
    public void onLoadMoreData() {
        // Keeps currentPage as it is and sets the load-more flag, so the base class fetches the
        // next page.
        loadProductInfo("https://api.shop.example/product/storeProductList.do", false, true, "2", "", false,
                loadStatus);
    }

    @Override
    public void finishLoading(BasicAllResponseInfo<BigInfo> basicInfo, boolean isSearch) {
        // Search results replace li_product_search, which is cleared first. Full-list results are
        // appended to li_product. The adapter is created on the first result with whichever list
        // arrived, and later results go in through addList.
        this.isSearch = isSearch;
        if (isSearch) {
            li_product_search.clear();
            if (basicInfo.obj != null) {
                if (basicInfo.obj.list != null && basicInfo.obj.list.size() > 0) {
                    li_product_search.addAll(basicInfo.obj.list);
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
            if (basicInfo.obj != null) {
                if (basicInfo.obj.list != null && basicInfo.obj.list.size() > 0) {
                    li_product.addAll(basicInfo.obj.list);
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

    private void isView(boolean isSearch) {
        // Chooses the empty-state text for search or for the full list. The failure view is hidden
        // in every branch.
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
        // The retry view appears only when the full list is empty. Otherwise loaded rows stay
        // visible and both overlays are hidden.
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

        // The list is reloaded on every resume, before the detail fields are copied back.
        onRefreshData();

        if (isDetails) {
            isDetails = false;
            ProductDetails mDetails = AddProductImageFragment.mDetails;
            if (mDetails != null) {
                // Copies fields from the static AddProductImageFragment.mDetails into every
                // product with the same supplyProductId. The image is copied only when it is
                // non-empty and not the literal "_,_,_".
                for (ProductManageInfo mManageInfo : li_product) {
                    if (mManageInfo.supplyProductId.equals(mDetails.supplyProductId)) {
                        mManageInfo.levelName = mDetails.levelName;
                        mManageInfo.price = mDetails.price;
                        mManageInfo.unitWeight = mDetails.unitWeight;
                        mManageInfo.stock = mDetails.stock;
                        mManageInfo.localityName = mDetails.localityName;
                        mManageInfo.saleUnitName = mDetails.saleUnitName;
                        if (!TextUtils.isEmpty(mDetails.productImg) && !mDetails.productImg.equals("_,_,_")) {

                            mManageInfo.productImg = mDetails.productImg;
                        }
                        mManageInfo.packName = mDetails.packName;
                        mManageInfo.brandName = mDetails.brandName;
                    }
                }
            }
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 300:
                    // A "callback" result from the detail screen reloads page 0. Unlike
                    // onRefreshData, it leaves isSearch unchanged.
                    boolean callback = data.getBooleanExtra("callback", false);
                    if (callback) {
                        xlv_content.setPullLoadEnable(false);
                        currentPage = 0;
                        loadProductInfo("https://api.shop.example/product/storeProductList.do", false, false, "2", "", false,
                                loadStatus);
                    }
                    break;
            }
        }
    }

    /**
     * Enables the price-reference dialog and reruns setStatus. When called with false, isSure is
     * reset to true only after that run.
     */
    public void onEditListen(boolean isStatus) {
        isValue = true;
        setStatus();
        if (!isStatus) {
            isSure = true;
        }
    }

}
