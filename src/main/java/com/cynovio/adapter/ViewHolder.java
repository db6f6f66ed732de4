package com.cynovio.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Item view holder: kept as the tag of the inflated item view, it caches the child views found
 * by id. The setters return the holder so calls can be chained.
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mContentView;
    private final int mLayoutId;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mLayoutId = layoutId;
        mContentView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mContentView.setTag(this);
    }

    /**
     * Reuses the holder of convertView when it was inflated from the same layout; any other view
     * (null, or one an adapter built itself) gets a newly inflated item.
     */
    public static ViewHolder getHolder(Context context, View convertView, ViewGroup parent, int layoutId) {
        Object tag = convertView == null ? null : convertView.getTag();
        if (tag instanceof ViewHolder && ((ViewHolder) tag).mLayoutId == layoutId) return (ViewHolder) tag;
        return new ViewHolder(context, parent, layoutId);
    }

    public View getContentView() {
        return mContentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mContentView.findViewById(id);
            mViews.put(id, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public ViewHolder setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }

    public ViewHolder setTextColor(int id, int color) {
        ((TextView) getView(id)).setTextColor(color);
        return this;
    }

    public ViewHolder setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
        return this;
    }
}
