/*
 * Shows the product management fragment for the type passed in the intent, after possibly asking
 * the owner of a closed shop to open it. The prompt appears only when the review dialog is not
 * shown, the store info marks the shop as not open, and the local time lies between 06:00 and
 * 23:59. Activity results are passed on to every attached fragment, because the fragment is added
 * without a tag.
 */
package com.daltalia.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.daltalia.app.MyApp;
import com.daltalia.fragment.product.AllProductManageFragment;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.UiUtils;
import com.cynovio.base.AppManager;
import com.cynovio.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Description: 商品管理的页面,根据传入的type显示对应的商品管理
 */

public class AllProductManageActivity extends BaseFragmentActivity {

    private AllProductManageFragment productManage;


    @Override
    public View initView(Bundle savedInstanceState) {
        UiUtils.setWindowStatusBarColor(this, R.color.title_bg);
        return LayoutInflater.from(this).inflate(R.layout.activity_allproduct_manage_layout, null);
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        boolean showReview = DialogManager.showReview(this, true);
        if (!showReview) {
            MyApp app = MyApp.getInstance();
            if (app != null) {
                UserStoreInfo userInfo = app.storeInfo;
                // A null open value counts as closed, as does any number other than 1.
                if (userInfo != null && (userInfo.open == null || Integer.parseInt(userInfo.open) != 1)) {
                    //1开启；0关闭
                    String data = new SimpleDateFormat("HH:mm").format(new Date());
                    // Zero-padded HH:mm strings sort like times, so only the sign of compareTo
                    // matters: "05:30" falls below "06:00" and gets no prompt, while "23:59"
                    // equals the end and still does.
                    int start_date = data.compareTo("06:00");
                    int end_date = data.compareTo("23:59");
                    //大于等于06:00和 小于等于23:59
                    if (start_date >= 0 && end_date <= 0) {
                        DialogManager.isOpenShop(this, false, "你的店铺已关闭，是否立即开启？", new Handler(), "稍后开启", "立即开店");
                    }
                }
            }
        }

        // Without a type extra the fragment receives 0.
        int type = getIntent().getIntExtra("type", 0);
        productManage = new AllProductManageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        productManage.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, productManage).commit();

    }


    /**
     * Not an override; it handles only the title's left button, closing this activity through
     * AppManager.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                AppManager.getAppManager().finishActivity(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        // Null entries in the fragment list are skipped; a failure from any
                        // fragment is logged and ends the loop for the fragments after it.
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("=====修改商品信息回调错误=====" + e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
