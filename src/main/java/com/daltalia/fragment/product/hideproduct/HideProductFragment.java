/*
 * Shows products from the store list request made with hide=1 and status=0 as a paged,
 * pull-to-refresh XListView. The screen has a check box per row, a select-all box, a
 * selected-count summary and a commit button. loadHideInfo posts the request and passes the parsed
 * reply to finishLoading, which appends to li_hideproduct for normal loads or replaces
 * li_hideproduct_search for searches. Both lists go to one shared HideProductApater. The adapter
 * reports checked rows through selectInfo, which fills select_callback_li; commit sends those ids
 * in hideStoreProducts and reloads on success. Both requests are only sent when the store status
 * is "1".
 */
package com.daltalia.fragment.product.hideproduct;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.product.HideProductApater;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.fragment.product.BaseProductManageFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.ProductManageInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.XListView;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HideProductFragment extends BaseXListViewFragment implements XListView.IXListViewListener, HideProductApater.SelectListener, View.OnClickListener {

    /**
     * Holds the rows from normal (non-search) requests. Load-more appends to it, a plain refresh
     * clears it first, and select-all and the empty and failure prompts read it.
     */
    private ArrayList<ProductManageInfo> li_hideproduct;
    /**
     * mView is the empty-result prompt that contains load_prompt and load_image, and mFailure is
     * the request-failure view. failLoading and isView leave at most one of them visible.
     */
    public View mView;
    public View mFailure;
    private HideProductApater mHideProductApater;
    private Dialog dialog;
    /**
     * Page number of the request in flight. It is copied into currentPage only on success, so a
     * failed load-more asks for the same page again. For example, with currentPage 2 a load-more
     * requests page 3, and if it fails currentPage stays 2.
     */
    private int markPage = 0;
    public ImageView load_image;
    public TextView load_prompt;
    public CheckBox cb_hide_all;
    public TextView hide_summary;
    public TextView commit_hide;

    /**
     * Rows of the latest search, replaced as a whole on each search reply.
     */
    public List<ProductManageInfo> li_hideproduct_search = new ArrayList<>();
    /**
     * 记录选中商品
     */
    private List<ProductManageInfo> select_callback_li = new ArrayList<>();

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hide_layout, null);
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        li_hideproduct = new ArrayList<>();
        mView = findView(R.id.prompt);
        mFailure = findView(R.id.failure);
        load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
        load_image = (ImageView) mView.findViewById(R.id.load_image);
        load_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_state_search));
        cb_hide_all = (CheckBox) findView(R.id.cb_hide_all);
        hide_summary = (TextView) findView(R.id.hide_summary);
        commit_hide = (TextView) findView(R.id.commit_hide);

        cb_hide_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all writes the checked flag onto every row of li_hideproduct and resends
                // that list to the adapter; the search list is not touched.
                if (isChecked) {
                    for (int i = 0; i < li_hideproduct.size(); i++) {
                        li_hideproduct.get(i).checked = true;
                    }
                    if (mHideProductApater != null) {
                        mHideProductApater.addList(li_hideproduct);
                    }
                } else {
                    for (int i = 0; i < li_hideproduct.size(); i++) {
                        li_hideproduct.get(i).checked = false;
                    }
                    if (mHideProductApater != null) {
                        mHideProductApater.addList(li_hideproduct);
                    }
                }
            }
        });

        commit_hide.setOnClickListener(this);

        // The first load shows the loading dialog and asks for currentPage with an empty name
        // filter.
        loadHideInfo(true, false, "", false);
    }

    /**
     * isNeedLoading shows the buffer dialog, isLoadMore asks for the page after currentPage, name
     * is sent as the filter, and isSearch pins the page to 0 and routes the reply to the search
     * list.
     */
    public void loadHideInfo(boolean isNeedLoading, final boolean isLoadMore, String name, final boolean isSearch) {
        FinalHttp fh = null;
        try {
            final UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
            if (storeInfo != null && "1".equals(storeInfo.status)) {
                if (isNeedLoading) {
                    dialog = DialogManager.getBufferDialog(getActivity(), getActivity()
                            .getString(R.string.request_loading));
                    dialog.show();
                }
                if (isLoadMore) {
                    markPage = currentPage + 1;
                } else {
                    markPage = currentPage;
                }
                MyApp app = MyApp.getInstance();
                if (app == null) {
                    return;
                }

                AjaxParams params = new AjaxParams();
                params.put("supplyStoreId", app.storeInfo.supplyStoreId);
                if (isSearch) {
                    // Searches always ask for page 0 and never page further, because pull-load is
                    // switched off for them below.
                    params.put("page", "0");
                } else {
                    params.put("page", "" + markPage);
                }
                params.put("name", name);
                params.put("hide", 1 + "");
                params.put("status", 0 + "");
                fh = new FinalHttp();
                fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
                fh.post("https://supply.shop.example/product/storeProductList.do", params, new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                        super.onFailure(arg0, errorNo, strMsg);
                        try {
                            // isAdded guards getString, which needs the fragment to be attached to
                            // its activity.
                            if (isAdded())
                                showMessage(getString(R.string.request_failure));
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
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BasicAllResponseInfo<BaseProductManageFragment.BigInfo>>() {
                            }.getType();
                            BasicAllResponseInfo<BaseProductManageFragment.BigInfo> responseInfo = gson.fromJson(t, type);
                            if (responseInfo.success) {
                                List<ProductManageInfo> li_info = responseInfo.obj.list;
                                // The requested page becomes current only now, once the server has
                                // accepted the request.
                                currentPage = markPage;
                                // Only a plain refresh clears the list before finishLoading
                                // appends to it. Load-more keeps the old rows, and searches leave
                                // the main list alone.
                                if (!isLoadMore && !isSearch) {
                                    li_hideproduct.clear();
                                }
                                // Ten or more rows suggest another page, so pull-to-load-more is
                                // enabled. For example, a reply of 10 rows enables it and 7
                                // disables it. Searches never enable it.
                                if (!isSearch && li_info != null && li_info.size() >= 10) {
                                    xlv_content.setPullLoadEnable(true);
                                } else {
                                    xlv_content.setPullLoadEnable(false);
                                }
                                finishLoading(responseInfo, isSearch);
                            } else {
                                // On a server-side failure the error-code handler runs first, then
                                // the server's message is shown.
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
            } else {
                // When the store status is not "1", the review dialog is shown and finishLoading
                // runs with a newly built response, so the adapter and prompt are refreshed from
                // the lists already held.
                DialogManager.showReview(getActivity(), false);
                finishLoading(new BasicAllResponseInfo<BaseProductManageFragment.BigInfo>(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This finally block runs when the method returns, before the asynchronous reply
            // arrives; the reply callbacks dismiss the dialog themselves.
            dismissMyDialog();
        }
    }

    /**
     * 请求失败提示
     */
    public void failLoading() {
        // With nothing loaded, the failure view is shown. With rows already present, both prompts
        // are hidden so the old rows stay on screen after a failed load-more.
        if (li_hideproduct.size() <= 0) {
            mFailure.setVisibility(View.VISIBLE);
            mView.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.GONE);
            mFailure.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is created once, from whichever list arrives first. After that it receives the
     * current list through addList, so it switches between search results and the main list on
     * each reply.
     */
    private void finishLoading(BasicAllResponseInfo<BaseProductManageFragment.BigInfo> info, boolean isSearch) {
        if (isSearch) {
            li_hideproduct_search.clear();
            if (info.obj != null && info.obj.list != null
                    && info.obj.list.size() > 0) {
                li_hideproduct_search.addAll(info.obj.list);
            }

            if (mHideProductApater == null) {
                mHideProductApater = new HideProductApater(activity, li_hideproduct_search);
                mHideProductApater.setListener(this);
                xlv_content.setAdapter(mHideProductApater);
            } else {
                mHideProductApater.addList(li_hideproduct_search);
                mHideProductApater.notifyDataSetChanged();
            }
        } else {
            if (info.obj != null && info.obj.list != null
                    && info.obj.list.size() > 0) {
                li_hideproduct.addAll(info.obj.list);
            }

            if (mHideProductApater == null) {
                mHideProductApater = new HideProductApater(activity, li_hideproduct);
                mHideProductApater.setListener(this);
                xlv_content.setAdapter(mHideProductApater);
            } else {
                mHideProductApater.addList(li_hideproduct);
                mHideProductApater.setListener(this);
                mHideProductApater.notifyDataSetChanged();
            }
        }
        // The prompt follows the list just shown, so an empty search and an empty main list get
        // different texts.
        isView(isSearch);
    }

    private void isView(boolean isSearch) {
        if (isSearch) {
            if (li_hideproduct_search.size() <= 0) {
                mFailure.setVisibility(View.GONE);
                load_prompt.setText("你可能还未添加该商品哦!");
                mView.setVisibility(View.VISIBLE);
            } else {
                mFailure.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
            }
        } else {
            if (li_hideproduct.size() <= 0) {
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
    public void onRefreshData() {
        // If select-all was checked, unchecking it runs its listener, which clears every row's
        // checked flag before the reload.
        cb_hide_all.setChecked(false);
        // Pull-load stays off until a reply shows a full page.
        xlv_content.setPullLoadEnable(false);
        // Resetting to 0 makes the plain request ask for the first page, and a successful reply
        // then clears li_hideproduct before appending.
        currentPage = 0;
        loadHideInfo(true, false, "", false);
    }

    @Override
    public void onLoadMoreData() {
        // Load-more shows no loading dialog and asks for the page after currentPage.
        loadHideInfo(false, true, "", false);
    }

    public void searchProduct(String searchText) {
        // Searches are ignored until loadData has created li_hideproduct. An empty query shows a
        // toast instead of sending a request; BaseHideProductFragment passes trimmed text.
        if (li_hideproduct != null) {
            if (searchText.equals("")) {
                ToastUtil.shortToast(getActivity(), "请输入需要搜索的菜品名称或SKU");
            } else {
                loadHideInfo(true, false, searchText, true);
            }
        }
    }

    @Override
    public void selectInfo(List<ProductManageInfo> li_content) {
        // The adapter passes its full list, and the count and select_callback_li are rebuilt from
        // scratch on each call. For example, 3 checked rows out of 5 give a count of 3 and an
        // enabled commit button, while 0 disables it.
        select_callback_li.clear();
        int count = 0;
        for (int i = 0; i < li_content.size(); i++) {
            if (li_content.get(i).checked) {
                count++;
                select_callback_li.add(li_content.get(i));
            }
        }
        hide_summary.setText("已选中" + count + "个商品");
        if (count > 0) {
            commit_hide.setBackgroundResource(R.color.can_click);
            commit_hide.setClickable(true);
        } else {
            commit_hide.setBackgroundResource(R.color.no_click);
            commit_hide.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_hide:
                hideStoreProducts();
                break;
        }
    }

    private void hideStoreProducts() {
        // Joins the selected ids with commas and no trailing comma, so ids 11, 12 and 13 give
        // "11,12,13". With nothing selected the string stays empty.
        String supplyProductId = "";
        if (select_callback_li != null && select_callback_li.size() > 0) {
            for (int i = 0; i < select_callback_li.size(); i++) {
                if (i != select_callback_li.size() - 1) {
                    supplyProductId += select_callback_li.get(i).supplyProductId + ",";
                } else {
                    supplyProductId += select_callback_li.get(i).supplyProductId;
                }
            }
        }
        FinalHttp fh = null;
        try {
            final UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
            if (storeInfo != null && "1".equals(storeInfo.status)) {

                MyApp app = MyApp.getInstance();
                if (app == null) {
                    return;
                }
                AjaxParams params = new AjaxParams();
                params.put("supplyProductId", supplyProductId);
                // Sends hide as 0 for every listed id, the opposite of the hide=1 filter used to
                // load this list.
                params.put("hide", 0 + "");
                fh = new FinalHttp();
                fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
                fh.post("https://supply.shop.example/product/hideStoreProducts.do", params, new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                        super.onFailure(arg0, errorNo, strMsg);
                        try {
                            if (isAdded())
                                showMessage(getString(R.string.request_failure));
                            // No dialog is created for this request; the dismiss acts on whatever
                            // dialog the last loadHideInfo call stored.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BasicAllResponseInfo>() {
                            }.getType();
                            BasicAllResponseInfo responseInfo = gson.fromJson(t, type);
                            if (responseInfo.success) {
                                showMessage("" + responseInfo.msg);
                                // Select-all is cleared and the list reloads from page 0, so it
                                // shows the server's state after the change.
                                cb_hide_all.setChecked(false);
                                onRefreshData();
                            } else {
                                AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                                showMessage("" + responseInfo.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            } else {
                DialogManager.showReview(getActivity(), false);
                // Same handling as in loadHideInfo when the store status is not "1".
                finishLoading(new BasicAllResponseInfo<BaseProductManageFragment.BigInfo>(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissMyDialog();
        }
    }
}
