/*
 * Lets the user apply for after-sales compensation on a print order and posts the application to
 * the server. The user claims either the whole order or a number of unprinted labels. loadData
 * reads the order id, total label count and unit label price from the intent. It wires two
 * mutually exclusive checkboxes and a count field so that the amount in mTv_menoy is recomputed as
 * count × price. changeBackground recolors the submit button after every toggle or edit. onClick
 * validates the choices, fixes applyMoney and calls loadCommitApplyInfo, and a successful reply
 * opens ApplyResultActivity with the server message.
 */
package com.daltalia.fragment.platformservice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.viewpager.HomePagerAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;
import com.daltalia.main.platformservice.ApplyResultActivity;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.DictionariesUtils;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ApplySaleFragment extends BaseTitleFinishFragment implements View.OnClickListener, DictionariesUtils.QuerySuccess, ViewPager.OnPageChangeListener {
    private Button mApplysale_title_left_btn;
    private CheckBox mTv_part,mTv_all;
    private EditText mEt_count;
    private TextView mTv_menoy;
    private EditText mEt_importcontent;
    private TextView mTv_commit;
    /**
     * Sent unchanged as the "applyType" parameter; nothing in this fragment assigns it another
     * value.
     */
    private String applyType="0";
    private Dialog dialog;
    private DictionariesUtils dictionariesUtils = new DictionariesUtils();
    /**
     * Read once in loadData from the intent; 0 when the extra is missing, and the same holds for
     * allCount.
     */
    private int supplyPrintOrderId;
    /**
     * Unit price per label, parsed from the "labelPrice" extra; every amount shown or sent is a
     * count multiplied by it.
     */
    private double price;
    private int allCount;
    /**
     * Holds "1" for part and "2" for all, and "-1" after a box is unchecked. It stays null until
     * either box is first toggled and is sent as "questionType".
     */
    private String questionType;
    /**
     * Two-decimal amount, set in onClick just before submitting.
     */
    private String applyMoney;
    private String question;

    private int[] imageIdArray;
    private FrameLayout mFl_guide_page;
    private ViewPager mVp_guide_page;
    private java.util.ArrayList<View> viewList;
    private int mPosition=0;//引导页视图位置

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_applysale_layout, null);
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        mApplysale_title_left_btn = findView(R.id.applysale_title_left_btn);
        supplyPrintOrderId = getActivity().getIntent().getIntExtra("Apply_PrintOrderId",0);
        allCount = getActivity().getIntent().getIntExtra("Apply_PrintAllCount",0);
        String labelPrice = getActivity().getIntent().getStringExtra("labelPrice");
        // Double.valueOf throws on null or non-numeric text, so the launching screen must supply a
        // numeric "labelPrice".
        price = Double.valueOf(labelPrice);
        mTv_part = findView(R.id.tv_part);
        mTv_all = findView(R.id.tv_all);
        mEt_count = findView(R.id.et_count);
        mTv_menoy = findView(R.id.tv_menoy);
        DictionariesUtils dictionariesUtils = new DictionariesUtils();
        // Queries the apply-type dictionary and registers this fragment as its QuerySuccess
        // listener.
        dictionariesUtils.queryApplyType();
        dictionariesUtils.setSuccess(this);
        mEt_importcontent = findView(R.id.et_importcontent);
        mTv_commit = findView(R.id.tv_commit);
        mFl_guide_page = findView(R.id.fl_guide_page);
        mVp_guide_page = findView(R.id.vp_guide_page);

        mTv_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking "all" prices the whole order and clears and disables the count field;
                // e.g. allCount 10 at price 2.5 shows "25.00元". Clearing the field also fires its
                // watcher, which skips pricing because the text is empty.
                if (isChecked) {
                    // The pattern keeps exactly two decimals and at least one integer digit, so
                    // 0.5 formats as "0.50".
                    DecimalFormat df=new DecimalFormat("######0.00");
                    // Unchecking "part" fires its own listener first, which sets "0元" and
                    // questionType "-1"; the lines below then overwrite both with the "all"
                    // values.
                    mTv_part.setChecked(false);
                    questionType = "2";
                    mTv_menoy.setText(df.format(allCount*price) + "元");
                    mEt_count.setText("");
                    mEt_count.setEnabled(false);
                } else {
                    mTv_menoy.setText("0元");
                    questionType = "-1";
                }
                changeBackground();
            }
        });

        mTv_part.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking "all" likewise runs its else branch first, so questionType passes
                    // through "-1" before being set to "1" here.
                    mTv_all.setChecked(false);
                    questionType = "1";
                    // Re-enables the count field that checking "all" disabled, and prices a count
                    // typed before "part" was checked.
                    mEt_count.setEnabled(true);
                    mEt_count.setText(mEt_count.getText().toString());
                }else{
                    mTv_menoy.setText("0元");
                    questionType="-1";
                }
                changeBackground();
            }
        });

        mTv_commit.setOnClickListener(this);
        mApplysale_title_left_btn.setOnClickListener(this);
        mEt_importcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEt_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text skips pricing. Otherwise the amount is priced only while "part" is
                // checked; e.g. typing 4 at price 2.5 shows "10.00元".
                if (!TextUtils.isEmpty(mEt_count.getText().toString())) {
                    String str=mEt_count.getText().toString();
                    double inputcount = Double.valueOf(str);
                    if (mTv_part.isChecked()) {
                        DecimalFormat df=new DecimalFormat("######0.00");
                        mTv_menoy.setText(df.format(inputcount*price)+"元");
                    }
                }
                // Runs on every edit, including the empty case, so the submit color follows
                // whether a count is present.
                changeBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     *  显示添加引导视图
     */
    private void initViewPager(final int[] imageIdArray, boolean isShow) {
        mPosition=0;

        if (isShow) {
            mFl_guide_page.setVisibility(View.GONE);
        } else {
            mFl_guide_page.setVisibility(View.VISIBLE);
        }
        viewList =new java.util.ArrayList<View>();// 将要分页显示的View装入数组中
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        for(int i=0;i<imageIdArray.length;i++){
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(imageIdArray[i]);
            viewList.add(imageView);
        }
        mVp_guide_page.setAdapter(new HomePagerAdapter(viewList));// 设置填充ViewPager页面的适配器
        mVp_guide_page.setOnPageChangeListener(this);
        mVp_guide_page.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // mPosition is kept by onPageSelected. A touch while the last image is showing
                // hides the guide and stores "isApplySaleGuide" as true through ConfigUtils.
                if (mPosition==imageIdArray.length-1) {
                    //拖到最后一页时,将引导隐藏掉
                    mFl_guide_page.setVisibility(View.GONE);
                    ConfigUtils.putBoolean(getActivity(), "isApplySaleGuide", true);
                }
                // Returning false leaves the touch to the ViewPager, so swiping still works.
                return false;
            }
        });
    }

    /**
     * 提交按钮背景颜色高亮
     */
    private void changeBackground(){
        // The button is highlighted when "all" is checked or "part" is checked with a non-empty
        // count, and gray otherwise. Before either box has been toggled, questionType is null and
        // the highlighted branch applies.
        if (questionType != null && !mTv_all.isChecked()) {
            if (!mTv_part.isChecked() || TextUtils.isEmpty(mEt_count.getText().toString())) {
                mTv_commit.setBackgroundColor(getResources().getColor(R.color.btn_gray_color));
            } else {
                mTv_commit.setBackgroundColor(getResources().getColor(R.color.text_selected));
            }
        }else{
            mTv_commit.setBackgroundColor(getResources().getColor(R.color.text_selected));
        }
    }

    @Override
    public void onQuerySuccess(boolean b, Map<String, String> applyTypeMap) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.applysale_title_left_btn:
                // The title-bar back button closes the hosting activity.
                getActivity().finish();
                break;
            case R.id.tv_commit:
                String countStr = mEt_count.getText().toString();
                // Checks run in order and each stops at its toast: no type chosen, "part" with an
                // empty count, a count of exactly "0", and a count not below allCount.
                if (!mTv_all.isChecked() && !mTv_part.isChecked()) {
                    ToastUtil.shortToast(getActivity(),"请选择问题类型");
                   return;
                }
                if (mTv_part.isChecked() && TextUtils.isEmpty(countStr)) {
                    ToastUtil.shortToast(getActivity(),"请输入未打印张数");
                    return;
                }
                if ((mTv_part.isChecked() && !TextUtils.isEmpty(countStr) && "0".equals(countStr))) {
                    ToastUtil.shortToast(getActivity(), "部分标签未打印张数不得为0");
                    return;
                }
                // With allCount 10, any count of 10 or more is rejected, so a partial claim must
                // be smaller than the whole order.
                if (mTv_part.isChecked() && Double.valueOf(countStr) >= allCount) {
                    ToastUtil.shortToast(getActivity(), "部分标签未打印张数不得大于等于打印订单总张数");
                    return;
                }
                DecimalFormat df=new DecimalFormat("######0.00");
                // Recomputes the amount instead of reading mTv_menoy; e.g. a part count of 3 at
                // price 2.5 gives applyMoney "7.50".
                if (mTv_all.isChecked()) {
                    String c = df.format(allCount*price);
                    applyMoney = c;
                }else if(mTv_part.isChecked()){
                    String et_count = mEt_count.getText().toString();
                    int partcount = Integer.valueOf(et_count);
                    String c = df.format(partcount * price);
                    applyMoney = c;
                }
                loadCommitApplyInfo(getActivity());
                break;
        }
    }


    private void loadCommitApplyInfo(final Context mContext) {
        try {
            UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
            // Without a loaded store record that has a status, nothing is sent and no loading
            // dialog is shown.
            if (storeInfo == null || TextUtils.isEmpty(storeInfo.status)) {
                dismissMyDialog();
                return;
            } else {
                // This loading dialog stays up until onFailure or onSuccess dismisses it.
                dialog = DialogManager.getBufferDialog(getActivity(), getActivity().getString(R.string.request_loading));
                dialog.show();
                final MyApp app = MyApp.getInstance();
                if (app == null) {
                    return;
                }
                AjaxParams params = new AjaxParams();
                params.put("supplyStoreId", app.storeInfo.supplyStoreId);
                params.put("supplyPrintOrderId", supplyPrintOrderId + "");
                params.put("questionType", questionType);
                // "question" is sent only when the description is non-empty, and
                // "applyForNumberOfAfter" only for a partial claim.
                if (!TextUtils.isEmpty(mEt_importcontent.getText().toString())) {
                    params.put("question", mEt_importcontent.getText().toString());
                }
                params.put("applyType",applyType);
                params.put("applyMoney", applyMoney);
                if (mTv_part.isChecked()) {
                    params.put("applyForNumberOfAfter", mEt_count.getText().toString());
                }
                String url = "https://supply.example/print/applyForPrintingAfterSalesService.do";
                final FinalHttp fh = new FinalHttp();
                // The Authorization header carries the trimmed session token as a Bearer
                // credential.
                fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());

                fh.post(url, params, new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        try {
                            // 请求失败
                            if (isAdded()) {
                                showMessage(getString(R.string.request_failure));
                            }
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
                            // 请求成功
                            Gson gson = new Gson();
                            Type type = new TypeToken<BasicAllResponseInfo>() {
                            }.getType();
                            BasicAllResponseInfo responseInfo = gson.fromJson(t, type);
                            // On success, ApplyResultActivity is started, and its fragment reads
                            // the message from "ApplyResultMsg".
                            if (responseInfo.success) {
                                Intent intent = new Intent(mContext, ApplyResultActivity.class);
                                intent.putExtra("ApplyResultMsg",responseInfo.msg);
                                mContext.startActivity(intent);
                            } else {
                                // A server-side failure passes its code and message to
                                // AppErrorCodeUtils, and the message is also shown.
                                AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                                showMessage("" + responseInfo.msg);
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed, or that parses to null, lands here
                            // and is reported like a network failure.
                            e.printStackTrace();
                            if (isAdded()) {
                                showMessage(getString(R.string.request_failure));
                            }
                        } finally {
                            // Dismisses the loading dialog whichever branch ran.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // dismissMyDialog runs whenever this method returns, including the early return when
            // no store record is loaded.
            dismissMyDialog();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Records the visible guide page for the touch listener set in initViewPager.
        mPosition=position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
