/*
 * Lists fee maps as rows built in code rather than from a layout. The first getView for a slot
 * creates a horizontal row of two text views, and every call then fills them from the map at that
 * position.
 */
package com.daltalia.adapter.orderform;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.utils.MyTextUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 订单费用列表: one row per fee, its "name" on the left and its "money" on the right.
 */
public class OrderChargeAdapter extends MyBaseAdapter<Map<String, String>> {

    public OrderChargeAdapter(Context mContext, ArrayList<Map<String, String>> feeList) {
        super(mContext, feeList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            // The padding is 10 dp converted to pixels, e.g. 20 px at density 2.0.
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            TextView tv_name = new TextView(mContext);
            tv_name.setTextColor(Color.parseColor("#333333"));
            // Zero width with weight 1 lets the name take the leftover width, which pushes the
            // money text to the right edge.
            row.addView(tv_name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView tv_money = new TextView(mContext);
            tv_money.setTextColor(Color.parseColor("#ffa500"));
            row.addView(tv_money);
            convertView = row;
        }
        Map<String, String> fee = li_content.get(position);
        // A recycled view is assumed to be a row made here, with the name at child 0 and the money
        // at child 1.
        LinearLayout row = (LinearLayout) convertView;
        ((TextView) row.getChildAt(0)).setText(MyTextUtils.getString(fee.get("name")));
        ((TextView) row.getChildAt(1)).setText("¥" + MyTextUtils.getStringZero(fee.get("money")));
        return convertView;
    }
}
