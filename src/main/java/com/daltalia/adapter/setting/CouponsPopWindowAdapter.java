/*
 * Lists pop-up options by name in recycled item_lv_buyer_layout rows and colours each one by its
 * own isSelected flag. Which option is selected is kept in the PopWindowInfo items, not in the
 * adapter.
 */
package com.daltalia.adapter.setting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.main.R;
import com.daltalia.model.PopWindowInfo;

import java.util.List;

/**
 * 下拉选项列表: one row per option; the selected option is drawn in the title colour.
 */
public class CouponsPopWindowAdapter extends MyBaseAdapter<PopWindowInfo> {

    public CouponsPopWindowAdapter(Activity activity, List<PopWindowInfo> list) {
        super(activity, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_lv_buyer_layout, null);
        }
        PopWindowInfo info = li_content.get(position);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_buyer_name);
        tv_name.setText(info.name);
        // One of the two colours is set on every call, so a recycled row does not keep the
        // highlight of an earlier option.
        tv_name.setTextColor(mContext.getResources().getColor(info.isSelected ? R.color.title_bg : R.color.black));
        return view;
    }
}
