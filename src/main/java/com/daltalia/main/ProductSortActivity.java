/*
 * Shows ProductSortFragment in the shared container main_content_fl and reports the screen's
 * lifecycle pauses and resumes to Umeng analytics.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.View;

import com.daltalia.fragment.product.ProductSortFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 商品排序 (the fragment reads the intent extra TYPE itself)
 */
public class ProductSortActivity extends BaseSameLayoutFragmentActivity {

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        // The fragment is created with no arguments set.
        ProductSortFragment fragment = new ProductSortFragment();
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
