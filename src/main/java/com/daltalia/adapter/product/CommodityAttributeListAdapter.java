/*
 * Builds each row in code as a vertical layout that holds a name text and a four-column grid. Each
 * getView then binds the row's group to it: the name, a new CommodityAttributeAdapter over the
 * group's items, and a click handler. A click sets isListSelected on that group and passes the
 * tapped item and the group name to the listener given at construction. Recycled rows skip the
 * building part and run only the binding.
 */
package com.daltalia.adapter.product;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.model.CommodityAttributeInfo.CommodityAttributeInfos;

import java.util.ArrayList;

/**
 * 商品属性分组列表: each row is a group name above a grid of its values (CommodityAttributeAdapter).
 * Tapping a value marks the group as chosen and reports the value with the group name.
 */
public class CommodityAttributeListAdapter extends MyBaseAdapter<CommodityAttributeInfos> {

    public interface OnClickListenerInfo {
        void onCallback(CommodityAttributeInfos.CommodityAttributeDetailsInfo info, String groupName);
    }

    private OnClickListenerInfo listener;

    public CommodityAttributeListAdapter(Context mContext, ArrayList<CommodityAttributeInfos> li_content,
                                         OnClickListenerInfo listener) {
        super(mContext, li_content);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            // Ten density-independent pixels in screen pixels, for example 20 at density 2.0. The
            // value is used for the padding and the grid spacing.
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            TextView tv_name = new TextView(mContext);
            tv_name.setTextColor(Color.parseColor("#333333"));
            row.addView(tv_name);
            // A grid that measures all its rows, as it sits inside a list.
            GridView grid = new GridView(mContext) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because
                    // its top two bits store the mode.
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
                }
            };
            grid.setNumColumns(4);
            grid.setHorizontalSpacing(pad);
            grid.setVerticalSpacing(pad);
            row.addView(grid);
            convertView = row;
        }
        final CommodityAttributeInfos infos = li_content.get(position);
        LinearLayout row = (LinearLayout) convertView;
        ((TextView) row.getChildAt(0)).setText(infos.name);
        GridView grid = (GridView) row.getChildAt(1);
        // A new child adapter is set every time because a recycled row may have shown another
        // group.
        grid.setAdapter(new CommodityAttributeAdapter(mContext, infos.items));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is set on the shared model object, so it outlasts the recycled row
                // view.
                infos.isListSelected = true;
                if (listener != null) {
                    // Here position is the tapped grid cell, which shadows the row position of
                    // getView.
                    listener.onCallback(infos.items.get(position), infos.name);
                }
            }
        });
        return convertView;
    }
}
