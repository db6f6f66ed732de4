/*
 * Shows one name per row in recycled item_lv_buyer_layout views, reading it from the
 * GivingPeopleItemInfo at that position.
 */
package com.daltalia.adapter.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.main.R;
import com.daltalia.model.GivingPeopleItemInfo;

import java.util.ArrayList;

/**
 * 赠送人列表: one row per retail store name.
 */
public class GivingPeopleAdapter extends MyBaseAdapter<GivingPeopleItemInfo> {

    public GivingPeopleAdapter(Context context, ArrayList<GivingPeopleItemInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A view is inflated only when there is none to reuse. The name is set on every call,
            // so a reused row shows its new item.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_lv_buyer_layout, null);
        }
        ((TextView) view.findViewById(R.id.tv_buyer_name)).setText(li_content.get(position).name);
        return view;
    }
}
