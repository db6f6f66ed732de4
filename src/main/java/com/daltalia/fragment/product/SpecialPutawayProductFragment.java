/*
 * Lists a store's products from a product-list endpoint (type "2", filtered by loadStatus), with
 * search, opening a product's detail screen, and batch editing of price, stock and listing status
 * for the selected rows. Results arrive in the overrides finishLoading and failLoading.
 * finishLoading fills li_product or li_product_search and binds ProductManageAdapter, and isView
 * switches the empty-state views. setStatus toggles edit mode: entering only flips the adapter,
 * while leaving first validates prices and stock changes and then calls uploadEditProductInfo,
 * which posts the selection and rolls stock and status back if the post fails. mHandler carries
 * the stock prompt's answer back into setStatus, so isSure and isNewStock are state shared between
 * the prompt and the upload check.
 */
package com.daltalia.fragment.product;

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
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SpecialPutawayProductFragment extends BaseProductManageFragment
{

    /**
     * Holds the "isNewStock" shared-preference string, which defaults to "false". The upload
     * compares it against "false", and only in that case can the zero-stock prompt appear.
     */
    private String isNewStock;

    /**
     * The product row that was last clicked, taken from whichever list matches the current search
     * mode.
     */
    ProductManageInfo productManageInfo;

    /**
     * The edit mode that setStatus is moving to, always the inverse of the adapter's current mode;
     * it is passed to uploadEditProductInfo so the mode is applied only after the upload outcome.
     */
    private boolean status;
    /**
     * While true, a status "1" row whose stock would reach zero or below (with isNewStock "false")
     * opens the stock prompt instead of uploading. Handler case 1 clears it so the rerun zeroes
     * the stock and sets status "0"; onEditListen(false) sets it back to true.
     */
    private boolean isSure = true;
    /**
     * Set when the detail screen is opened and cleared by the next onResume, which then copies the
     * edited details into the list.
     */
    private boolean isDetails = false;
    /**
     * Receives the stock prompt's answer. Message 1 disables the prompt and reruns setStatus;
     * message 2 rereads the preference and reruns setStatus, so a preference changed before the
     * message is used in the next check. Any other msg.what is ignored.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:  //不同步
                    isSure = false;
                    setStatus();
                    break;
                case 2: //同步
                    String datas1 = Tool.getStringFromSharedPreferences(getActivity(), "isNewStock", "false");
                    isNewStock = datas1;
                    setStatus();
                    break;
            }
        }

    };
    /**
     * Decides whether item clicks index li_product_search or li_product. finishLoading sets it;
     * restore and onRefreshData clear it.
     */
    private boolean isSearch = false;
    /**
     * Parent fragment that setStatus and uploadEditProductInfo call onEditCallBack on whenever the
     * edit mode changes, so it must be supplied through the two-argument constructor.
     */
    private SpecialBaseProductManageFragment specialBaseProductManageFragment;
    /**
     * Passed as the last argument of every loadProductInfo call in this class.
     */
    private String loadStatus;//交易状态

    public SpecialPutawayProductFragment()
    {
    }

    public SpecialPutawayProductFragment(SpecialBaseProductManageFragment specialBaseProductManageFragment, String loadStatus)
    {
        this.specialBaseProductManageFragment = specialBaseProductManageFragment;
        this.loadStatus = loadStatus;
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view)
    {
        // The base setup runs first, because the listeners below attach to views it provides
        // (mainView, xlv_content, mFailure).
        super.loadData(savedInstanceState, view);
        String datas = Tool.getStringFromSharedPreferences(getActivity(), "isNewStock", "false");
        isNewStock = datas;
        // Touching the main view leaves search mode and puts the full list back. Returning false
        // lets the touch continue to the views underneath.
        mainView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    restore();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return false;
            }
        });
        xlv_content.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    // Position 1 maps to index 0, because the list reports one row before the data
                    // rows.
                    if (isSearch)
                    {
                        productManageInfo = li_product_search.get(position - 1);
                    }
                    else
                    {
                        productManageInfo = li_product.get(position - 1);
                    }

                    if (productManageInfo != null)
                    {
                        // Request code 300 is the one onActivityResult checks; isspec 0 and isAdd
                        // false are passed to the detail screen.
                        Intent intent = new Intent(getActivity(), AddProductImageActivity.class);
                        intent.putExtra("prodid", productManageInfo.supplyProductId);
                        intent.putExtra("isspec", 0);
                        intent.putExtra("isAdd", false);
                        isDetails = true;
                        getActivity().startActivityForResult(intent, 300);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        try
        {
            mFailure.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The retry button repeats the first load exactly; onRefreshData differs only
                    // in passing false as the first flag.
                    loadProductInfo("https://supply.store.example/product/storeProductList.do", true, false, "2", "", false,loadStatus);
                }
            });
            loadProductInfo("https://supply.store.example/product/storeProductList.do", true, false, "2", "", false,loadStatus);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 查询商品
     */
    public void searchProduct(String productName)
    {
        // Searching does nothing until the main list exists. An empty name shows a toast; any
        // other name is sent with the sixth argument true.
        if (li_product != null)
        {
            if (productName.equals(""))
            {
                ToastUtil.shortToast(getActivity(), "请输入需要搜索的菜名");
            }
            else
            {
                loadProductInfo("https://supply.store.example/product/storeProductList.do", true, false, "2", productName, true,loadStatus);
            }
        }
    }

    private void restore()
    {
        // Leaves search mode, then updates the empty-state views before the full list is handed
        // back to the adapter.
        isSearch = false;
        isView(isSearch);

        try
        {
            if (li_product != null)
            {
                productAdapter.addList(li_product);
            }

            productAdapter.notifyDataSetChanged();
            // Load-more stays off after restoring, just as after a refresh or an edit-screen
            // reload.
            xlv_content.setPullLoadEnable(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 编辑产品
     */
    public void setStatus()
    {
        // The refresh comes first so that any state change already made is drawn, even when one of
        // the checks below returns early.
        if (productAdapter != null)
            productAdapter.notifyDataSetChanged();

        UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
        // Only a store whose status is "1" can edit. Any other status, or a missing storeInfo,
        // shows the review dialog and stops.
        if (storeInfo != null && "1".equals(storeInfo.status))
        {
            handler.sendEmptyMessage(0);

        }
        else
        {
            //未审核
            DialogManager.showReview(getActivity(), false);
            return;
        }

        // An empty or unloaded list cannot enter edit mode.
        if (li_product == null || li_product.size() <= 0)
        {
            ToastUtil.shortToast(getActivity(), "暂无商品可编辑!");
            return;
        }

        if (productAdapter != null)
        {

            // Validation runs only when the adapter is already in edit mode, that is, when this
            // call is leaving edit mode and will upload.
            if (productAdapter.getStatus())
            {
                // Only the first non-unit selection is reset before returning
                for (ProductManageInfo pro : getSelectInfo())
                {
                    if (pro.isUnit)
                    {
                        continue;
                    }
                    else
                    {
                        pro.isReferenceValue = false;
                        productAdapter.notifyDataSetChanged();
                        return;
                    }
                }

                // Recomputes the price-bound flag for selected status "1" rows that are not
                // flagged yet. A piece (件) row is flagged when its price is below
                // pieceBottomPrice, e.g. price 18 against bottom 20. A catty (斤) row is flagged
                // when its price is above cattyTopPrice, e.g. 12 against top 10. A bound that is
                // not numeric makes parseDouble throw.
                List<ProductManageInfo> selectInfo = getSelectInfo();
                System.out.println("selectInfo====" + "1" + selectInfo.toString());
                for (ProductManageInfo info : selectInfo)
                {
                    if ("1".equals(info.status))
                    {
                        String saleUnitName = info.saleUnitName;
                        if (info.isReferenceValue)
                        {
                            continue;
                        }
                        if (saleUnitName.equals("件"))
                        {
                            String pieceBottomPrice = info.pieceBottomPrice; //件的最底价格
                            String price = MyTextUtils.getStringZero(info.price);//售价
                            double pieceBottomPriceInt = Double.parseDouble(pieceBottomPrice);
                            double priceInt = Double.parseDouble(price);
                            if (priceInt < pieceBottomPriceInt)
                            {
                                //售卖价低于预定义价格
                                info.isReferenceValue = true;
                            }
                            else
                            {
                                //售卖价高于预定义价格
                                info.isReferenceValue = false;
                            }
                        }
                        else if (saleUnitName.equals("斤"))
                        {
                            //斤的最高价格
                            String cattyTopPrice = info.cattyTopPrice;
                            String price = MyTextUtils.getStringZero(info.price);
                            double cattyTopPriceInt = Double.parseDouble(cattyTopPrice);
                            double priceInt = Double.parseDouble(price);
                            if (priceInt > cattyTopPriceInt)
                            {
                                info.isReferenceValue = true;
                            }
                            else
                            {
                                info.isReferenceValue = false;
                            }
                        }
                    }
                }
                // Applies the same bound rules to every edited row, whatever its status. Once
                // isValue is true, the first flagged status "1" row opens the pound dialog with
                // the selection and ends this call before any upload.
                List<ProductManageInfo> editedList = productAdapter.getEditedList();
                productAdapter.notifyDataSetChanged();
                for (ProductManageInfo info2 : editedList)
                {
                    String saleUnitName = info2.saleUnitName;
                    if (saleUnitName.equals("件"))
                    {
                        String pieceBottomPrice = info2.pieceBottomPrice; //件的最底价格
                        String price = MyTextUtils.getStringZero(info2.price);
                        double pieceBottomPriceInt = Double.parseDouble(pieceBottomPrice);
                        double priceInt = Double.parseDouble(price);
                        if (priceInt < pieceBottomPriceInt)
                        {
                            info2.isReferenceValue = true;
                        }
                        else
                        {
                            info2.isReferenceValue = false;
                        }
                    }
                    else if (saleUnitName.equals("斤"))
                    {
                        //斤的最高价格
                        String cattyTopPrice = info2.cattyTopPrice;
                        String price = MyTextUtils.getStringZero(info2.price);
                        double cattyTopPriceInt = Double.parseDouble(cattyTopPrice);
                        double priceInt = Double.parseDouble(price);
                        if (priceInt > cattyTopPriceInt)
                        {
                            info2.isReferenceValue = true;
                        }
                        else
                        {
                            info2.isReferenceValue = false;
                        }
                    }

                    if (info2.isReferenceValue && isValue && "1".equals(info2.status))
                    {
                        productAdapter.getTopTip();
                        productAdapter.notifyDataSetChanged();
                        DialogManager.edit_pound_specialputaway(getActivity(), selectInfo, this, productAdapter, xlv_content);
                        return;
                    }
                }

                // stockVariable becomes the sum of the two fields, e.g. stockAddend "5" and
                // stockReduction "-2" store "3". uploadEditProductInfo parses this value, so this
                // loop must run before the upload.
                for (ProductManageInfo info : selectInfo)
                {

                    int stockAddendInt = Integer.parseInt(MyTextUtils.getStringZero(info.stockAddend));

                    int stockReductionInt = Integer.parseInt(MyTextUtils.getStringZero(info.stockReduction));

                    int stockVariableInt = stockAddendInt + stockReductionInt;
                    info.stockVariable = String.valueOf(stockVariableInt);

                    if ("1".equals(info.status))
                    {
                        double priceInt = Double.parseDouble(MyTextUtils.getStringZero(info.price));
                        // A status "1" row with a price of zero or less aborts the whole edit and
                        // leaves edit mode on. stockVariable is already set for the rows handled
                        // before it.
                        if (priceInt <= 0)
                        {
                            if (isAdded())
                            {
                                showMessage(getString(R.string.product_price_not_empty));
                            }
                            return;
                        }
                    }
                }
                System.out.println("======selectInfo====" + selectInfo);
            }

            // Leaving edit mode uploads first, and the adapter's mode changes only when the upload
            // path applies it. Entering edit mode switches at once and turns pull-to-refresh off.
            status = !productAdapter.getStatus();
            if (!status)
            {

                uploadEditProductInfo("https://supply.store.example/product/editStoreProductBatch.do", "2", status);
                // Pull-to-refresh is turned back on right after the upload starts, even if the
                // upload returns early at one of its checks.
                xlv_content.setPullRefreshEnable(true);
            }
            else
            {
                productAdapter.setStatus(status);
                specialBaseProductManageFragment.onEditCallBack(status);
                xlv_content.setPullRefreshEnable(false);
            }
        }
    }

    /**
     * 保存编辑数据
     */
    @Override
    public void uploadEditProductInfo(String postUrl, final String type, final boolean status)
    {
        // With nothing selected, only the mode switch is applied and no request is made.
        final List<ProductManageInfo> li_selectInfo = getSelectInfo();
        if (li_selectInfo.size() == 0)
        {
            productAdapter.setStatus(status);
            specialBaseProductManageFragment.onEditCallBack(status);
            return;
        }
        UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
        if (storeInfo == null)
        {
            if (isAdded())
            {
                showMessage(getString(R.string.request_failure));
            }
            dismissMyDialog();
            return;
        }

        // This pre-check scans every row before any stock is changed. A single row that would
        // reach zero or below, with status "1", isNewStock "false" and isSure set, opens the
        // prompt and stops the upload.
        for (ProductManageInfo info : li_selectInfo)
        {
            // stockVariable is parsed without the zero default that stock gets, so it must already
            // hold a number, as setStatus leaves it.
            int checkStock = Integer.parseInt(MyTextUtils.getStringZero(info.stock)) + Integer.parseInt(info.stockVariable);
            if (checkStock <= 0 && isNewStock.equals("false") && "1".equals(info.status) && isSure)
            {
                DialogManager.abnormalStockPrompt(getActivity(), mHandler);
                return;
            }
        }

        // Old stock and status are saved in selection order, so restoreStock can put every row
        // back if the request fails or is rejected.
        final String[] oldStock = new String[li_selectInfo.size()];
        final String[] oldStatus = new String[li_selectInfo.size()];
        int index = 0;
        for (ProductManageInfo info : li_selectInfo)
        {
            oldStock[index] = info.stock;
            oldStatus[index] = info.status;
            index++;
            int stock = Integer.parseInt(MyTextUtils.getStringZero(info.stock));  //原本库存
            int stockVariable = Integer.parseInt(info.stockVariable);//上下架的数量

            // Example: stock 10 with a change of -12 gives -2, which is sent as stock "0" with
            // status "0" once the prompt no longer applies.
            int tempstock = stock + stockVariable;
            if (tempstock <= 0)
            {
                tempstock = 0;
                // Reaching zero or below with sync off (isNewStock "false"), status "1" and isSure
                // still true opens the stock prompt and stops the whole upload. No row has had
                // its stock rewritten by then. The prompt answers
                // through mHandler.
                if (isNewStock.equals("false") && "1".equals(info.status) && isSure)
                {
                    //未同步，当上下架的数据小于库存数据时
                    DialogManager.abnormalStockPrompt(getActivity(), mHandler);
                    return;
                }
                else
                {
                    info.status = "0";
                }
            }
            info.stock = tempstock + "";
        }

        showLoadingDialog();
        // The request carries the store id, the type argument, the edited rows as JSON with their
        // new stock and status, and "break" set to "0".
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
        System.out.println("====商铺ID==" + MyApp.getInstance().storeInfo.supplyStoreId);
        ajaxParams.put("type", type);
        ajaxParams.put("list", ResolveJsonHelper.ObjectToJson(li_selectInfo));
        ajaxParams.put("break", "0");

        FinalHttp fh = new FinalHttp();
        // The stored token is trimmed and sent as a bearer Authorization header.
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());


        fh.post(postUrl, ajaxParams, new AjaxCallBack<String>()
        {
            /**
             * 请求失败
             */
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                super.onFailure(t, errorNo, strMsg);
                // On a transport failure the rows are put back and edit mode stays on, so the user
                // can retry.
                restoreStock(li_selectInfo, oldStock, oldStatus, oldStock.length);

                if (isAdded())
                {
                    showMessage(getString(R.string.request_failure));
                }
                dismissMyDialog();
            }

            /**
             * 请求成功
             */
            @Override
            public void onSuccess(String t)
            {
                super.onSuccess(t);


                System.out.println("====编辑列表商品信息===" + t);
                try
                {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type argument, so Gson
                    // can parse the response into BasicAllResponseInfo of String.
                    Type type = new TypeToken<BasicAllResponseInfo<String>>()
                    {
                    }.getType();
                    BasicAllResponseInfo<String> responseInfo = gson.fromJson(t, type);
                    // On success, every selected product's pending changes and flag are cleared
                    // and the selection is emptied. The requested mode is then applied, the parent
                    // is told, and page 0 is reloaded.
                    if (responseInfo.success)
                    {
                        //重置之前选中的产品
                        Set<Map.Entry<String, ProductManageInfo>> entrySet = map_selectProduct.entrySet();
                        for (Map.Entry<String, ProductManageInfo> entry : entrySet)
                        {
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
                    }
                    else
                    {
                        // A rejected response also restores the old stock and status, then passes
                        // the server code and message to the app-wide error handler.
                        restoreStock(li_selectInfo, oldStock, oldStatus, oldStock.length);
                        AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                    }

                    // The server message is shown in both outcomes, but only while the fragment is
                    // attached.
                    if (isAdded())
                    {
                        showMessage(responseInfo.msg);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The loading dialog is dismissed even if parsing the response throws.
                    dismissMyDialog();
                }
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefreshData()
    {
        System.out.println("下拉刷新---------------");
        // Load-more is disabled and the page is reset to 0 before reloading, so the next page
        // request starts from the beginning.
        xlv_content.setPullLoadEnable(false);
        currentPage = 0;
        isSearch = false;
        loadProductInfo("https://supply.store.example/product/storeProductList.do", false, false, "2", "", false,loadStatus);
    }

    /**
     * 上拉加载数据
     */
    @Override
    public void onLoadMoreData()
    {
        // Same request as a refresh, except that the third flag is true and currentPage is left
        // unchanged.
        loadProductInfo("https://supply.store.example/product/storeProductList.do", false, true, "2", "", false,loadStatus);
    }

    @Override
    public void finishLoading(BasicAllResponseInfo<BigInfo> info, boolean isSearch)
    {
        // The mode of the finished request decides which list is filled and which list later item
        // clicks read.
        this.isSearch = isSearch;
        if (isSearch)
        {
            // Search results replace the previous search list, while normal pages are appended to
            // li_product. For example, two pages of 10 give 20 rows.
            li_product_search.clear();
            if (info.obj != null && info.obj.list != null && info.obj.list.size() > 0)
            {
                li_product_search.addAll(info.obj.list);
            }
            if (productAdapter == null)
            {
                // The adapter is created on first use with whichever list arrived first. After
                // that, addList hands it the current list.
                productAdapter = new ProductManageAdapter(activity, li_product_search, 0);
                productAdapter.setListener(this);
                xlv_content.setAdapter(productAdapter);
            }
            else
            {
                productAdapter.addList(li_product_search);
                productAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            if (info.obj != null && info.obj.list != null && info.obj.list.size() > 0)
            {
                li_product.addAll(info.obj.list);
            }
            if (productAdapter == null)
            {
                productAdapter = new ProductManageAdapter(activity, li_product, 0);
                productAdapter.setListener(this);
                xlv_content.setAdapter(productAdapter);
            }
            else
            {
                productAdapter.addList(li_product);
                productAdapter.notifyDataSetChanged();
            }
        }
        isView(isSearch);
    }

    /**
     * Chooses between the list and an empty-state message, which differs for an empty search and
     * an empty store. In both modes the failure view is hidden.
     */
    private void isView(boolean isSearch)
    {
        if (isSearch)
        {
            if (li_product_search.size() <= 0)
            {
                mFailure.setVisibility(View.GONE);
                load_prompt.setText("你可能还未添加该商品哦!");
                mView.setVisibility(View.VISIBLE);
            }
            else
            {
                mFailure.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
            }
        }
        else
        {

            if (li_product.size() <= 0)
            {
                mFailure.setVisibility(View.GONE);
                load_prompt.setText("你还没有添加任何商品!");
                mView.setVisibility(View.VISIBLE);
            }
            else
            {
                mFailure.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void failLoading()
    {
        // The retry view appears only when nothing has loaded yet, so a failure on a later page
        // keeps the rows already shown.
        if (li_product.size() <= 0)
        {
            mFailure.setVisibility(View.VISIBLE);
            mView.setVisibility(View.GONE);
        }
        else
        {
            mView.setVisibility(View.GONE);
            mFailure.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume reloads page 0. A return from the detail screen also patches the matching
        // row straight away.
        onRefreshData();
        if (isDetails)
        {
            isDetails = false;
            // Details are read from a static field of AddProductImageFragment and matched to
            // li_product rows by supplyProductId; search results are not patched.
            ProductDetails mDetails = AddProductImageFragment.mDetails;
            if (mDetails != null)
            {
                for (ProductManageInfo manageInfo : li_product)
                {
                    if (manageInfo.supplyProductId.equals(mDetails.supplyProductId))
                    {
                        manageInfo.levelName = mDetails.levelName;
                        manageInfo.price = mDetails.price;
                        manageInfo.unitWeight = mDetails.unitWeight;
                        manageInfo.stock = mDetails.stock;
                        manageInfo.localityName = mDetails.localityName;
                        manageInfo.saleUnitName = mDetails.saleUnitName;
                        // The image is copied only when it is non-empty and not the literal
                        // "_,_,_", so a row keeps its old image otherwise.
                        if (!TextUtils.isEmpty(mDetails.productImg) && !mDetails.productImg.equals("_,_,_"))
                            manageInfo.productImg = mDetails.productImg;
                        manageInfo.packName = mDetails.packName;
                        manageInfo.brandName = mDetails.brandName;
                    }
                }
            }
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Public flag that setStatus reads; once true, a flagged edited row opens the pound dialog
     * instead of uploading.
     */
    public boolean isValue;

    /**
     * The field is set to true whatever the argument is. The argument only decides whether isSure
     * is reset, and that reset happens after setStatus has already run with the old isSure.
     */
    public void onEditListen(boolean isValue)
    {
        this.isValue = true;
        setStatus();
        if (!isValue)
        {
            isSure = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 300 with RESULT_OK and a true "callback" extra reloads from page 0;
        // any other result leaves the list as it is.
        if (resultCode == activity.RESULT_OK)
        {
            if (requestCode == 300)
            {
                boolean isResult = data.getBooleanExtra("callback", false);

                if (isResult)
                {
                    xlv_content.setPullLoadEnable(false);
                    currentPage = 0;
                    loadProductInfo("https://supply.store.example/product/storeProductList.do", false, false, "2", "", false, loadStatus);
                }
            }
        }
    }

}
