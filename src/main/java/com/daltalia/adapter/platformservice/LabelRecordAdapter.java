/*
 * Drives an expandable list of print records grouped by day. Each PrintDateInfo in father is a
 * group that shows its printDate. The group's LabelForDayInfo entries become its children,
 * followed by one extra summary child. Rows are bound through the ViewHolder helper, whose
 * getHolder takes a layout id and whose setText calls chain. The summary child is built as a fresh
 * right-aligned TextView with the day's totals of print runs, sheets and charge. Each entry row
 * also shows an after-sale label chosen from serviceStatus.
 */
package com.daltalia.adapter.platformservice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.main.R;
import com.daltalia.model.LabelForDayInfo;
import com.daltalia.model.PrintDateInfo;
import com.daltalia.utils.TimeComparator;
import com.cynovio.adapter.ViewHolder;

import java.util.List;

public class LabelRecordAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * This is the caller's list itself, assigned without a copy, so later changes to it are what
     * the adapter reads.
     */
    public List<PrintDateInfo> father;
    private TimeComparator sortComparator;

    public LabelRecordAdapter(Context mContext, List<PrintDateInfo> li_content) {
        this.mContext = mContext;
        this.father = li_content;
        this.sortComparator = new TimeComparator();
    }

    @Override
    public int getGroupCount() {
        return father.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One more than the day's entries, to leave room for the summary row. For example, a day
        // with 3 entries reports 4 children: positions 0–2 are entries and 3 is the summary.
        return father.get(groupPosition).list.size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return father.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<LabelForDayInfo> list = father.get(groupPosition).list;
        // The summary position has no backing object, so it maps to null.
        return childPosition < list.size() ? list.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        System.out.println("groupPosition=" + groupPosition + "   childPosition=" + childPosition);
        return true;
    }

    // 重写BaseExpandableListAdapter的getGroupView()方法来定义组项显示内容
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.getHolder(mContext, convertView, parent, R.layout.item_parent_labelrecord_layout);
        // When father is null or empty, the layout is returned without a date set.
        if (father != null && father.size() != 0) {
            holder.setText(R.id.tv_date, father.get(groupPosition).printDate);
        }
        return holder.getContentView();
    }

    // 重写BaseExpandableListAdapter的getChildView()方法来定义组内子项显示内容
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.getHolder(mContext, convertView, parent, R.layout.item_child_labelrecord_layout);

        if (father != null && father.size() != 0) {
            PrintDateInfo printDateInfo = father.get(groupPosition);
            List<LabelForDayInfo> list = father.get(groupPosition).list;
            // childPosition equal to the entry count is the extra summary slot added by
            // getChildrenCount.
            if (list != null && list.size() == childPosition) {// 最后一项显示总结
                // A new TextView is created on every call for this row, and convertView is not
                // used.
                TextView summaryView = new TextView(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = 10;
                summaryView.setLayoutParams(lp);
                summaryView.setGravity(Gravity.RIGHT);
                summaryView.setPadding(0, 15, 30, 15);
                summaryView.setBackgroundColor(Color.WHITE);
                summaryView.setTextSize(14);
                summaryView.setText("共打印" + printDateInfo.summarizing.numberOftimes
                        + "次，打印" + printDateInfo.summarizing.printQuantity
                        + "张，扣费" + printDateInfo.summarizing.costsOfDays + "元");
                return summaryView;
            }
            LabelForDayInfo labelForDayInfo = list.get(childPosition);
            holder.setText(R.id.tv_printcode, labelForDayInfo.printCode)
                    .setText(R.id.tv_labelAmount, labelForDayInfo.labelAmount + "张")
                    .setText(R.id.tv_productAmount, labelForDayInfo.productAmount + "个")
                    .setText(R.id.tv_printtime, labelForDayInfo.printTime);
            // serviceStatus "0" shows processing, "1" refunded and "2" rejected, each with its own
            // color. Any other value clears the text.
            if ("0".equals(labelForDayInfo.serviceStatus)) {
                holder.setText(R.id.tv_aftersale, "处理中");
                holder.setVisibility(R.id.tv_aftersale, View.VISIBLE);
                holder.setTextColor(R.id.tv_aftersale, mContext.getResources().getColor(R.color.text_selected));
            } else if ("1".equals(labelForDayInfo.serviceStatus)) {
                holder.setText(R.id.tv_aftersale, "已退款");
                holder.setTextColor(R.id.tv_aftersale, mContext.getResources().getColor(R.color.text_selected));
            } else if ("2".equals(labelForDayInfo.serviceStatus)) {
                holder.setText(R.id.tv_aftersale, "已拒绝");
                holder.setTextColor(R.id.tv_aftersale, mContext.getResources().getColor(R.color.text_red));
            } else {
                holder.setText(R.id.tv_aftersale, "");
            }
            // Visibility is decided here from serviceStatusDesc alone, overriding the VISIBLE set
            // for status "0". A null description hides the label even when status text was set.
            if (labelForDayInfo.serviceStatusDesc != null) {
                holder.setVisibility(R.id.tv_aftersale, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.tv_aftersale, View.GONE);
            }
        }
        return holder.getContentView();
    }

}
