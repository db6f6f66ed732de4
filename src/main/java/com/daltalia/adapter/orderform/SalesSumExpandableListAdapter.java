/*
 * Backs an ExpandableListView with a list of dates, reading each group and its children straight
 * from that list on every call rather than copying it. Row views are inflated once, reused through
 * convertView, and refilled each time they are shown.
 */
package com.daltalia.adapter.orderform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.daltalia.main.R;
import com.daltalia.model.SalesInfo;
import com.daltalia.model.SalesSumDateInfo;
import com.daltalia.utils.MyTextUtils;

import java.util.ArrayList;

/**
 * 销量汇总: one group per date showing the day's total, whose children are that day's product
 * rows (name and sold pieces).
 */
public class SalesSumExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<SalesSumDateInfo> li_content;

    public SalesSumExpandableListAdapter(Context mContext, ArrayList<SalesSumDateInfo> li_content) {
        this.mContext = mContext;
        this.li_content = li_content;
    }

    @Override
    public int getGroupCount() {
        // A null list shows no groups, just as a null item list gives a group no children.
        return li_content == null ? 0 : li_content.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<SalesInfo> item = li_content.get(groupPosition).item;
        return item == null ? 0 : item.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return li_content.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return li_content.get(groupPosition).item.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are simply their positions, so they shift whenever the list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_elv_profit_group_layout, parent, false);
            // tv_text and iv_arrow in the shared group layout are hidden only on inflation;
            // recycled views keep that state because this adapter never shows them again.
            convertView.findViewById(R.id.tv_text).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        }
        SalesSumDateInfo info = li_content.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(MyTextUtils.getString(info.date));
        ((TextView) convertView.findViewById(R.id.tv_summoney)).setText("合计: " + MyTextUtils.getStringZero(info.total));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_sales_layout, parent, false);
        }
        // The list only asks for children it was told exist, and getChildrenCount returns 0 when
        // the item list is null.
        SalesInfo salesInfo = li_content.get(groupPosition).item.get(childPosition);
        ((TextView) convertView.findViewById(R.id.sales_name)).setText(salesInfo.productName);
        ((TextView) convertView.findViewById(R.id.sales_count)).setText(salesInfo.piece);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The rows are display-only, so the list treats every child as not selectable.
        return false;
    }
}
