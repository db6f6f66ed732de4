/*
 * Puts BaseHideProductFragment into main_content_fl when the data is set up, and tells Umeng
 * analytics when the screen pauses and resumes.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.product.hideproduct.BaseHideProductFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 隐藏商品 (未隐藏/已隐藏两页)
 */
public class HideProductActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        BaseHideProductFragment fragment = new BaseHideProductFragment();
        // commit only schedules the change, so the fragment is attached after this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, fragment).commit();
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
