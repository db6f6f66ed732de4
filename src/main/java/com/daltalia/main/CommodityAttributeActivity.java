/*
 * Lets the user pick one value for each attribute group of the product passed in under the
 * "ProductManageInfo" extra, then hands the product and the groups back to the caller. initData
 * reads that extra and binds an empty list to CommodityAttributeListAdapter before
 * getProductPropertyUrl posts the request, because the request needs the product id and the
 * response fills the list the adapter already holds. The adapter reports each tap through
 * onCallback, which updates the shared item flags in mList. The confirm button returns the result
 * only when every group reports isListSelected.
 */
package com.daltalia.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.daltalia.adapter.product.CommodityAttributeListAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.combination.TitleView;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.CommodityAttributeInfo;
import com.daltalia.model.CommodityAttributeInfo.CommodityAttributeInfos;
import com.daltalia.model.ProductManageInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.UiUtils;
import com.cynovio.base.BaseFragmentActivity;
import com.cynovio.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CommodityAttributeActivity extends BaseFragmentActivity implements CommodityAttributeListAdapter.OnClickListenerInfo {
    private TitleView titleView;
    private Button confirm;
    /**
     * Shared with the adapter by reference, so the server response and selection changes are made
     * in place and shown through notifyDataSetChanged.
     */
    private ArrayList<CommodityAttributeInfos> mList = new ArrayList<>();
    private CommodityAttributeListAdapter adapter;
    private ProductManageInfo info;
    @Override
    public View initView(Bundle savedInstanceState) {
        UiUtils.setWindowStatusBarColor(this, R.color.title_bg);
        return View.inflate(this, R.layout.fragment_commodity_attribute, null);
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        titleView = (TitleView) findView(R.id.titleView);
        confirm = (Button) findView(R.id.confirm);
        titleView.setRightTextColor(Color.WHITE);
        titleView.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CommodityAttributeActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // Nothing is returned until the user confirms, so backing out leaves the caller with no
        // result.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsInfos.clear();
                // Stops at the first group without a selection and shows a toast, so no result is
                // set. With three groups where only the third is unselected, the toast appears at
                // i = 2. The result is sent only when i reaches the last index with every earlier
                // group passing. With an empty list the loop body never runs and confirm does
                // nothing.
                for (int i = 0; i < mList.size(); i++) {
                    boolean isListSelected = mList.get(i).isListSelected;
                    if (!isListSelected)
                    {
                        ToastUtil.shortToast(CommodityAttributeActivity.this, "还有商品属性没有选择完整哦");
                        break;
                    }
                    if (i + 1 == mList.size()) {
                        Intent intent = new Intent();
                        intent.putExtra("ProductManageInfo", info);
                        // The whole group list, including each item's isSelected flag, goes back
                        // so the caller can read the chosen values.
                        intent.putExtra("detailsInfos",mList);
                        setResult(RESULT_OK,intent);
                        CommodityAttributeActivity.this.finish();
                    }
                }
            }
        });

        // Must run before the title and the request, which both read fields of info, so the
        // launching Intent has to carry this extra.
        info = (ProductManageInfo) getIntent().getSerializableExtra("ProductManageInfo");
        titleView.setTitleText(info.name);
        adapter = new CommodityAttributeListAdapter(this, mList, this);
        ((ListView) findView(R.id.listView)).setAdapter(adapter);

        getProductPropertyUrl();
    }
//商品属性
    private void getProductPropertyUrl() {
        AjaxParams params = new AjaxParams();
        // The store id comes from app-wide state and the product id from the incoming product, so
        // both must be set before this runs.
        params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
        params.put("supplyProductId", info.supplyProductId);

        FinalHttp fh = new FinalHttp();
        // The stored token is trimmed so stray whitespace does not end up inside the Bearer
        // header.
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
        fh.post("https://api.example/product/storeProductProperty.do", params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastUtil.shortToast(CommodityAttributeActivity.this, "获取商品属性失败");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    Type type = new TypeToken<BasicAllResponseInfo<CommodityAttributeInfo>>() {
                    }.getType();
                    // A malformed body, or a response that Gson maps to null, throws here and
                    // falls into the catch below, which shows the same toast as a network failure.
                    BasicAllResponseInfo<CommodityAttributeInfo> fromJson = new Gson().fromJson(t, type);
                    if (fromJson.success) {
                        if (fromJson.obj != null && fromJson.obj.list != null) {
                            // Items are appended rather than replacing the list, and this request
                            // is made only once, from initData.
                            mList.addAll(fromJson.obj.list);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.shortToast(CommodityAttributeActivity.this, fromJson.msg);
                        // Besides the toast, the server code and message go to the shared error
                        // handler, which may react to specific codes.
                        AppErrorCodeUtils.errorCode(CommodityAttributeActivity.this, fromJson.code, fromJson.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.shortToast(CommodityAttributeActivity.this, "获取商品属性失败");
                }
            }
        });
    }

    //重写onKeyDown方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // Back leaves with the same slide animation as the title's left button, and returning true
        // stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
    ArrayList<CommodityAttributeInfos.CommodityAttributeDetailsInfo> detailsInfos = new ArrayList<>();
    /**
     * Called by the adapter with the tapped item and its group name. Within the group whose name
     * equals str, only items whose value equals the tapped value are marked selected and all
     * others are cleared. For example, tapping M in a size group with S, M and L leaves only M
     * selected. Other groups are untouched, and if either value is null, that item is cleared.
     */
    @Override
    public void onCallback(CommodityAttributeInfos.CommodityAttributeDetailsInfo info, String str) {

        for (CommodityAttributeInfos infos : mList) {
            ArrayList<CommodityAttributeInfos.CommodityAttributeDetailsInfo> items = infos.items;
            String name = infos.name;
            // Calls equals on the group name, so each group from the server needs a non-null name.
            if (name.equals(str)) {
                for (CommodityAttributeInfos.CommodityAttributeDetailsInfo detailsInfo : items) {
                    if (detailsInfo.value != null) {
                        if (info.value != null) {
                            if (info.value.equals(detailsInfo.value)) {
                                detailsInfo.isSelected = true;
                            } else {
                                detailsInfo.isSelected = false;
                            }
                        } else {
                            detailsInfo.isSelected = false;
                        }
                    } else {
                        detailsInfo.isSelected = false;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

}
