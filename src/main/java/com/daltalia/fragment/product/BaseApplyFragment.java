/*
 * Base for screens that load a list from a server page by page and let the user submit a new name
 * for review. loadData posts the name, store ID, product ID and page to a caller-given URL with a
 * bearer token. It parses a BasicAllResponseInfo<OriginInfo>, turns pull-to-load on or off by
 * result size, and passes successful results to finishLoading. uploadData posts the typed text to
 * another caller-given URL and shows an audit dialog on success. The back button, list touches and
 * hide() share the same guarded keyboard-hiding call.
 */
package com.daltalia.fragment.product;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.combination.TitleView;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.OriginInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 申请页面基类：列表加载与申请提交
 */
public class BaseApplyFragment extends BaseXListViewFragment implements View.OnClickListener, View.OnTouchListener {

    public TitleView titleView;

    /**
     * mView is the prompt view shown by gone(); mFailure is the failure view shown by failLoading
     * when nothing is listed.
     */
    public View mView,mFailure;

    public TextView tv_apply, but_search;

    public LinearLayout lin_prompt;

    public EditText et_apply;

    public EditText et_search;

    public int mType;

    /**
     * Page index sent with each list request; 0 is the first page.
     */
    public int page = 0;

    /**
     * Sent as the "name" parameter of every list request; null unless assigned.
     */
    public String name;

    /**
     * Read only for its size, in failLoading, to decide whether the failure view appears.
     */
    public ArrayList<String> mList;

    @Override
    public View initViews(LayoutInflater paramLayoutInflater,
                          Bundle paramBundle) {
        return paramLayoutInflater.inflate(
                R.layout.fragment_product_origin_layout, null);
    }

    @Override
    public void loadData(Bundle paramBundle, View... paramArrayOfView) {
        titleView = (TitleView) findView(R.id.titleView);
        titleView.setLeftButtonListener(this);

        mView = findView(R.id.prompt);
        mFailure = findView(R.id.failure);

        et_apply = (EditText) findView(R.id.et_apply);
        tv_apply = (TextView) findView(R.id.tv_apply);
        but_search = (TextView) findView(R.id.but_search);
        et_search = (EditText) findView(R.id.et_search);
        lin_prompt = (LinearLayout) findView(R.id.lin_prompt);

        mList = new ArrayList<String>();

        tv_apply.setOnClickListener(this);
        xlv_content.setOnTouchListener(this);

        // Enables the apply button for any non-empty text, spaces included; uploadData trims and
        // rejects such input with a toast.
        et_apply.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String input = s.toString().toString();
                if (input.length() > 0) {
                    tv_apply.setEnabled(true);
                    tv_apply.setBackgroundColor(Color.parseColor("#FEA500"));
                } else {
                    tv_apply.setEnabled(false);
                    tv_apply.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus swaps the prompt for the search button; losing focus brings the
                // prompt back only when the trimmed search text is empty, so a typed query keeps
                // the button visible.
                if (hasFocus) {
                    but_search.setVisibility(View.VISIBLE);
                    lin_prompt.setVisibility(View.GONE);
                } else {
                    if (et_search.getText().toString().trim().length() > 0) {

                    } else {
                        but_search.setVisibility(View.GONE);
                        lin_prompt.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onRefreshData() {
    }

    @Override
    public void onLoadMoreData() {
    }

    /**
     * paramString1 is the request URL, paramString2 the product ID, and paramBoolean is true for a
     * refresh from page 0 and false for the next page.
     */
    public void loadData(final String paramString1, final String paramString2,
                         final boolean paramBoolean) {
        showLoadingDialog();
        final FinalHttp fh = new FinalHttp();
        final AjaxParams params = new AjaxParams();
        params.put("name", name);
        UserStoreInfo userStoreInfo = MyApp.getInstance().storeInfo;
        // Without store info no request is sent: the dialog is dismissed, the failure state is
        // shown and page is left unchanged.
        if (userStoreInfo == null) {
            dismissMyDialog();
            finishLoadData();
            failLoading();
            return;
        }

        params.put("supplyStoreId", userStoreInfo.supplyStoreId);
        // Example: with page at 2, a load-more sends 3 and a refresh sends 0.
        if (paramBoolean) {
            page = 0;
        } else {
            page++;
        }
        params.put("page", page + "");
        params.put("supplyPlatformProductId", paramString2);
        System.out.println("=======page=====" + page);
        // Requires token to be non-null, or this line throws before any request.
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());

        fh.post(paramString1, params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (isAdded())
                        showMessage(getString(R.string.request_failure));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Undoes the increment made for a load-more so the same page is asked for next
                // time: 3 falls back to 2. A refresh stays at 0.
                if (!paramBoolean) {
                    page--;
                }
                dismissMyDialog();
                finishLoadData();
                failLoading();
            }


            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    System.out.println("====商品产地或品牌===" + t);
                    Gson gson = new Gson();
                    Type type = new TypeToken<BasicAllResponseInfo<OriginInfo>>() {
                    }.getType();
                    BasicAllResponseInfo<OriginInfo> info = gson.fromJson(t, type);
                    OriginInfo mOriginInfo = info.obj;

                    if (mOriginInfo != null) {

                        ArrayList<OriginInfo.OriginDetailsInfo> mDetaiInfo = mOriginInfo.list;

                        // Ten or more entries keep pull-to-load on, so a full batch of 10 allows
                        // another request, while 9 or no list turns it off.
                        if (mDetaiInfo != null && mDetaiInfo.size() >= 10) {
                            xlv_content.setPullLoadEnable(true);
                        } else {
                            xlv_content.setPullLoadEnable(false);
                        }
                    } else {
                        xlv_content.setPullLoadEnable(false);
                    }

                    // Only a success hides both views and passes the result on; a server-side
                    // failure shows its message and runs the error-code handling but leaves the
                    // views as they were.
                    if (info.success) {
                        mFailure.setVisibility(View.GONE);
                        mView.setVisibility(View.GONE);
                        finishLoading(info, paramBoolean);
                    } else {
                        AppErrorCodeUtils.errorCode(getActivity(), info.code, info.msg);
                        showMessage(info.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded())
                        showMessage(getString(R.string.request_failure));
                    failLoading();
                } finally {
                    dismissMyDialog();
                    finishLoadData();
                }
            }
        });
    }

    /**
     * Hook called only on a successful response, with the refresh flag; it does nothing here.
     */
    public void finishLoading(BasicAllResponseInfo<OriginInfo> info, boolean paramBoolean) {

    }


    /**
     * The failure view appears only when mList is empty; with entries already present both views
     * are hidden so the list stays in view.
     */
    public void failLoading() {
        if (mList.size() == 0) {
            mFailure.setVisibility(View.VISIBLE);
            mView.setVisibility(View.GONE);
        } else {
            mFailure.setVisibility(View.GONE);
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * @param upType    提交申请的地址
     * @param productId 商品ID
     */
    public void uploadData(String upType, String productId) {
        // Trimmed, so whitespace-only input is rejected before any request is built.
        String apply = et_apply.getText().toString().trim();
        if (TextUtils.isEmpty(apply)) {
            ToastUtil.shortToast(activity, "请输入需要申请的内容");
            return;
        }

        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();

        // With a null productId the product parameter is left out of the request.
        if (productId != null) {
            params.put("supplyPlatformProductId", productId);
        }

        params.put("name", apply);
        UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
        // Checked before showLoadingDialog, so this early return leaves no dialog to dismiss.
        if (storeInfo == null) {
            showMessage("申请失败,请稍后再试");
            return;
        }
        params.put("supplyStoreId", storeInfo.supplyStoreId);

        showLoadingDialog();

        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());

        fh.post(upType, params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissMyDialog();
                if (isAdded())
                    showMessage("申请失败,请稍后再试");
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                System.out.println("===申请返回结果====" + t);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BasicAllResponseInfo<String>>() {
                    }.getType();
                    BasicAllResponseInfo<String> info = gson.fromJson(t.toString(), type);

                    if (info.success) {
                        // Clearing the text also fires the text watcher; the button is reset here
                        // as well so it starts disabled for the next entry.
                        et_apply.setText("");
                        tv_apply.setEnabled(false);
                        tv_apply.setBackgroundColor(Color.parseColor("#CCCCCC"));
                        DialogManager.submitAudit(getActivity());
                    } else {
                        showMessage(info.msg);
                        AppErrorCodeUtils.errorCode(getActivity(), info.code, info.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded())
                        showMessage("申请失败,请稍后再试");
                } finally {
                    dismissMyDialog();
                }
            }
        });
    }

    /**
     * When the fragment is not visible, pending posts of this fragment as a Runnable are dropped
     * from the handler.
     */
    @Override
    public void setUserVisibleHint(boolean paramBoolean) {
        super.setUserVisibleHint(paramBoolean);
        if (!paramBoolean) {
            handler.removeCallbacks(this);
        }
    }

    @Override
    public void finishLoadData() {
        // Each active pull state is cleared and passes 0 for a refresh or 1 for a load-more to
        // setRefleahTime.
        if (this.isPullRefleshing) {
            this.isPullRefleshing = false;
            this.xlv_content.setRefleahTime(0);
        }
        if (this.isPullLoading) {
            this.isPullLoading = false;
            this.xlv_content.setRefleahTime(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                // getCurrentFocus can return null when nothing has focus; the catch keeps that
                // from stopping the back-stack pop below.
                try {
                    InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same guarded keyboard hiding as the click and touch handlers.
     */
    public void hide() {

        try {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the list for the prompt view and hides the keyboard.
     */
    public void gone() {
        mView.setVisibility(View.VISIBLE);
        xlv_content.setVisibility(View.GONE);
        hide();
    }
}
