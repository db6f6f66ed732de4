/*
 * Hands the given page views to BasePagerAdapter and adds no behaviour of its own.
 */
package com.daltalia.adapter.viewpager;

import android.view.View;

import com.cynovio.adapter.BasePagerAdapter;

import java.util.List;

/**
 * 引导页适配器: one page per view.
 */
public class HomePagerAdapter extends BasePagerAdapter<View> {

    public HomePagerAdapter(List<View> views) {
        super(views);
    }
}
