/*
 * Base for activities that share one layout and a title-coloured status bar, giving every subclass
 * the same inflated view.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.daltalia.utils.UiUtils;
import com.cynovio.base.BaseFragmentActivity;

/**
 * Description: 继承BaseFragmentActivity 相同的布局activity
 */

public abstract class BaseSameLayoutFragmentActivity extends BaseFragmentActivity {
    /**
     * Sets the status bar colour first, then inflates activity_all_same_layout with no parent.
     */
    @Override
    public View initView(Bundle savedInstanceState) {
        UiUtils.setWindowStatusBarColor(this, R.color.title_bg);
        return LayoutInflater.from(this).inflate(R.layout.activity_all_same_layout, null);
    }

}
