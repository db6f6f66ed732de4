/*
 * Shared base for the list adapters: it keeps the context and the item list that subclasses read
 * in getView, and answers count, item and id from that list.
 */
package com.daltalia.adapter.other;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类: holds the context and the item list; subclasses supply getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> li_content;

    public MyBaseAdapter(Context mContext, List<T> li_content) {
        this.mContext = mContext;
        this.li_content = li_content;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return li_content == null ? 0 : li_content.size();
    }

    @Override
    public Object getItem(int position) {
        return li_content.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items move.
        return position;
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }
}
