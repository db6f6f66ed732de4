/*
 * Serves a fixed list of views as pager pages: instantiateItem adds the view at the position to
 * the container and returns that view as the page key, which isViewFromObject matches by identity
 * and destroyItem removes again.
 */
package com.cynovio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per view of the list, in list order.
 */
public class BasePagerAdapter<T extends View> extends PagerAdapter {

    private final List<T> mViews;

    public BasePagerAdapter(List<T> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager never calls instantiateItem on it.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
