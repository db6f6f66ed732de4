/*
 * Lists a store's special products for editing and checks the selected entries' prices and stock
 * before saving. The base class delivers load results through finishLoading and failLoading, which
 * fill either the full list or the search list and hand it to one shared ProductManageAdapter.
 * Tapping an item opens AddProductImageActivity with request code 300. The next onResume copies
 * the edited fields from the static AddProductImageFragment.mDetails back into the matching list
 * entries. The isNewStock flag, read from shared preferences and changed by mHandler and the
 * status button, decides whether setStatus blocks on negative stock.
 */
package com.daltalia.fragment.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.daltalia.adapter.product.ProductManageAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.main.AddProductImageActivity;
import com.daltalia.main.ProductSortActivity;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.ProductDetails;
import com.daltalia.model.ProductManageInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyHandler;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;
import com.cynovio.utils.ToastUtil;

import java.util.List;

public class SpecialProductFragment extends BaseProductManageFragment {

    /**
     * Message 1 sets isNewStock to "true" and runs setStatus again, so the negative-stock check at
     * its end is skipped on that run. Message 2 reloads the stored preference and only refreshes
     * the list. This handler is what setStatus passes to DialogManager.abnormalStockPrompt.
     */
    MyHandler<Fragment> mHandler = new MyHandler<Fragment>(this, new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    isNewStock = "true";
                    setStatus();
                    break;
                case 2:    //忽略新库存信息
                    isNewStock = Tool.getStringFromSharedPreferences(getActivity(), "isNewStock", "false");
                    productAdapter.notifyDataSetChanged();
                    break;
            }
            return true;
        }
    });
    
    /**
     * Set just before the detail screen opens and cleared by the next onResume, so the edited
     * details are merged only once per visit.
     */
    private boolean isDetails = false;
    /**
     * Chooses which list an item tap indexes into: the search results or the full product list.
     */
    private boolean isSearch = false;

    /**
     * Kept as the string "true" or "false" and compared with equals in setStatus, so it must be
     * set before setStatus runs; loadData does that.
     */
    private String isNewStock;

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        super.loadData(savedInstanceState, view);
        isNewStock =
                Tool.getStringFromSharedPreferences(getActivity(), "isNewStock", "false");
        // Any touch on the main view leaves search mode and shows the full list again. Returning
        // false lets the touch go on to other handlers.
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions are offset by one, so position 1 maps to index 0. An out-of-range
                // index throws, and the catch below swallows it.
                try {
                    ProductManageInfo productManageInfo = null;
                    if (isSearch) {
                        productManageInfo =
                                li_product_search.get(position - 1);
                    } else {
                        productManageInfo =
                                li_product.get(position - 1);
                    }
                    if (productManageInfo != null) {
                        Intent intent = new Intent(getActivity(), AddProductImageActivity.class);
                        intent.putExtra("prodid", productManageInfo.supplyProductId);
                        intent.putExtra("isspec", 1);
                        intent.putExtra("isAdd", false);
                        // Must be set before the activity starts so the onResume that follows its
                        // return knows to merge the edits.
                        isDetails = true;
                        // Started on the host activity with request code 300, the same code
                        // onActivityResult checks.
                        getActivity().startActivityForResult(intent, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Confirming a search only calls restore, which shows the full list and leaves search
            // mode.
            case R.id.btn_search_icon:    //搜索的确定

                restore();

                break;

            case R.id.btn_hand_sort:
                Intent intent = new Intent();
                // The sort screen is opened with TYPE "2" as an extra.
                intent.putExtra("TYPE", "2");
                intent.setClass(getActivity(), ProductSortActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.btn_statusChange:
                // Resetting to "false" turns the negative-stock check in setStatus back on before
                // it runs.
                isNewStock = "false";
                setStatus();
                break;

            default:
                break;
        }
    }


    private void restore() {
        isSearch = false;
        // isView is called with false here, so the empty-list prompt reflects li_product.
        isView(isSearch);
        try {
            if (li_product != null) {

                // The adapter is only given li_product when that list is non-null, but
                // notifyDataSetChanged runs in both cases.
                productAdapter.addList(li_product);
            }
            productAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pull-to-load stays off because onLoadMoreData does nothing.
        xlv_content.setPullLoadEnable(false);

    }


    /**
     * 校验选中商品的价格和库存
     */
    public void setStatus() {
        productAdapter.notifyDataSetChanged();
        UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
        // The checks run only when the store status is "1". Any other status, or no store info,
        // shows the review dialog instead.
        if (storeInfo != null && "1".equals(storeInfo.status)) {
            handler.sendEmptyMessage(0);
            if (li_product != null && li_product.size() > 0) {
                // All checks are skipped unless the adapter's getStatus() is true.
                if (productAdapter != null && productAdapter.getStatus()) {
                    // 选中商品中有 isUnit 为 false 的,只刷新并结束
                    for (ProductManageInfo info : getSelectInfo()) {
                        if (!info.isUnit) {
                            info.isReferenceValue = false;
                            productAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    // First pass, over status "1" entries that are not yet flagged. An entry sold
                    // by "件" is flagged when its price is below pieceBottomPrice. An entry sold by
                    // "斤" is flagged when its price is above cattyTopPrice. For example, price "8"
                    // with a bottom of "10" gives 8 < 10, so it is flagged. Other units keep their
                    // flag as it is.
                    List<ProductManageInfo> selectInfo = getSelectInfo();
                    for (ProductManageInfo info : selectInfo) {
                        if ("1".equals(info.status)) {
                            String saleUnitName = info.saleUnitName;
                            if (info.isReferenceValue) {
                                continue;
                            }
                            // saleUnitName must not be null. The bound fields are parsed directly,
                            // so they must hold numbers or Double.parseDouble throws.
                            if (saleUnitName.equals("件")) {
                                String pieceBottomPrice = info.pieceBottomPrice;
                                String price = MyTextUtils.getStringZero(info.price);
                                double pieceBottomPriceInt = Double.parseDouble(pieceBottomPrice);
                                double priceInt = Double.parseDouble(price);
                                if (priceInt < pieceBottomPriceInt) {
                                    info.isReferenceValue = true;
                                } else {
                                    info.isReferenceValue = false;
                                }
                            } else if (saleUnitName.equals("斤")) {
                                String cattyTopPrice = info.cattyTopPrice;
                                String price = MyTextUtils.getStringZero(info.price);
                                double cattyTopPriceInt = Double.parseDouble(cattyTopPrice);
                                double priceInt = Double.parseDouble(price);
                                if (priceInt > cattyTopPriceInt) {
                                    info.isReferenceValue = true;
                                } else {
                                    info.isReferenceValue = false;
                                }
                            }
                        }
                    }

                    // Second pass, over the adapter's edited entries. Each flag is recomputed here
                    // even if it was already set. The first flagged entry with status "1" opens
                    // the edit_pound_special dialog with the selected entries and ends the method.
                    // For example, a "斤" price of 12 with a top of 10 gives 12 > 10, so the dialog
                    // opens.
                    List<ProductManageInfo> editedList = productAdapter.getEditedList();
                    System.out.println("editedList=======" + editedList.toString());
                    productAdapter.notifyDataSetChanged();

                    /*价格变更*/
                    for (ProductManageInfo editedInfo : editedList) {
                        String saleUnitName = editedInfo.saleUnitName;
                        if (saleUnitName.equals("件")) {
                            String pieceBottomPrice = editedInfo.pieceBottomPrice;
                            String price = MyTextUtils.getStringZero(editedInfo.price);
                            double pieceBottomPriceInt = Double.parseDouble(pieceBottomPrice);
                            double priceInt = Double.parseDouble(price);
                            if (priceInt < pieceBottomPriceInt) {
                                editedInfo.isReferenceValue = true;
                            } else {
                                editedInfo.isReferenceValue = false;
                            }
                        } else if (saleUnitName.equals("斤")) {
                            String cattyTopPrice = editedInfo.cattyTopPrice;
                            String price = MyTextUtils.getStringZero(editedInfo.price);
                            double cattyTopPriceInt = Double.parseDouble(cattyTopPrice);
                            double priceInt = Double.parseDouble(price);
                            if (priceInt > cattyTopPriceInt) {
                                editedInfo.isReferenceValue = true;
                            } else {
                                editedInfo.isReferenceValue = false;
                            }
                        }
                        if (editedInfo.isReferenceValue && "1".equals(editedInfo.status)) {
                            productAdapter.notifyDataSetChanged();
                            DialogManager.edit_pound_special(getActivity(), selectInfo, this, productAdapter, xlv_content);
                            return;
                        }
                    }
                    // Final pass. stockVariable is the sum of stockAddend and stockReduction. For
                    // example, stock 2, addend 0 and reduction -5 give a variable of -5, and 2 +
                    // -5 = -3 < 0, so the prompt opens. Each entry is checked for stock first and
                    // then price, and the first failure ends the method. If every entry passes,
                    // the method ends here with nothing more to do.
                    for (ProductManageInfo info : selectInfo) {
                        int stockAddendInt = Integer.parseInt(MyTextUtils.getStringZero(info.stockAddend));
                        int stockReductionInt = Integer.parseInt(MyTextUtils.getStringZero(info.stockReduction));
                        int stockVariableInt = stockAddendInt + stockReductionInt;
                        info.stockVariable = String.valueOf(stockVariableInt);
                        // The negative-stock prompt applies only while isNewStock is "false".
                        // Handler message 1 sets it to "true" and runs the checks again.
                        if (isNewStock.equals("false")) {
                            if ((Integer.parseInt(MyTextUtils.getStringZero(info.stock)) + stockVariableInt) < 0) { // < 提醒操作
                                DialogManager.abnormalStockPrompt(getActivity(), mHandler);
                                return;
                            }
                        }
                        if ("1".equals(info.status)) {

                            if (Double.parseDouble(MyTextUtils.getStringZero(info.price)) <= 0) {
                                // getString needs the fragment to be attached, so the message is
                                // shown only when isAdded() is true. The method returns either
                                // way.
                                if (isAdded()) {
                                    showMessage(getString(R.string.product_price_not_empty));
                                }
                                return;
                            }
                        }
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
     * 刷新数据
     */
    @Override
    public void onRefreshData() {
        // Only resets paging, search mode and pull-to-load. No request is made here.
        xlv_content.setPullLoadEnable(false);
        currentPage = 0;
        isSearch = false;
    }

    @Override
    public void onLoadMoreData() {

    }

    @Override
    public void finishLoading(BasicAllResponseInfo<BaseProductManageFragment.BigInfo> info, boolean isSearch) {

        // Search results replace li_product_search, which is cleared first. Normal results are
        // appended to li_product without clearing here. The adapter is created on the first
        // result, with mode 0 for search and 1 for the list. After that, each call hands it the
        // current list through addList.
        if (isSearch) {    //搜索
            li_product_search.clear();
            if (info.obj != null) {

                if (info.obj.list != null && info.obj.list.size() > 0) {

                    li_product_search.addAll(info.obj.list);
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

            if (info.obj != null) {

                if (info.obj.list != null && info.obj.list.size() > 0) {

                    li_product.addAll(info.obj.list);
                }
            }

            if (productAdapter == null) {

                productAdapter = new ProductManageAdapter(activity, li_product, 1);
                productAdapter.setListener(this);
                xlv_content.setAdapter(productAdapter);
            } else {

                productAdapter.addList(li_product);
                productAdapter.notifyDataSetChanged();
            }
        }

        isView(isSearch);

    }

    // 根据是否搜索显示空列表提示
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
        // The failure view is shown only when nothing has loaded yet. If entries already exist,
        // they stay visible.
        if (li_product.size() <= 0) {

            mFailure.setVisibility(View.VISIBLE);
            mView.setVisibility(View.GONE);
        } else {

            mFailure.setVisibility(View.GONE);
        }
    }

    // 从详细信息界面return回来的
    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets paging and search mode before the detail merge.
        onRefreshData();
        if (isDetails) {
            isDetails = false;
            // Every entry whose supplyProductId matches is overwritten with the returned fields.
            // Nothing is merged when mDetails is null.
            ProductDetails details = AddProductImageFragment.mDetails;
            if (details != null) {
                for (ProductManageInfo info : li_product) {
                    if (info.supplyProductId.equals(details.supplyProductId)) {
                        info.levelName = details.levelName;
                        info.price = details.price;
                        info.unitWeight = details.unitWeight;
                        info.properties = details.descriptive;
                        info.stock = details.stock;
                        info.localityName = details.localityName;
                        info.saleUnitName = details.saleUnitName;
                        // The image is replaced only when the new value is non-empty and is not
                        // the literal "_,_,_".
                        if(!TextUtils.isEmpty(details.productImg)&& !details.productImg.equals("_,_,_"))
                        info.productImg = details.productImg;
                        info.packName = details.packName;
                        info.brandName = details.brandName;
                    }
                }
            }
            // Runs only on the resume that follows a detail visit, and needs productAdapter to
            // exist by then.
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 300) {
                // data must be non-null when the result is RESULT_OK. A true "callback" extra
                // resets paging to page 0 and turns pull-to-load off.
                boolean callback = data.getBooleanExtra("callback", false);
                if (callback) {
                    xlv_content.setPullLoadEnable(false);
                    currentPage = 0;
                }
            }
        }
    }
}
