/*
 * Builds each coupon row in code: a left text that takes the spare width and a right-aligned text
 * in a second colour. Each getView fills both texts from the CouponsListItemInfo at that position.
 * The left text joins name, receiver and type, and the right text joins the money and the used
 * state. Each field passes through MyTextUtils first, and the money goes through getStringZero.
 */
package com.daltalia.adapter.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.model.CouponsListItemInfo;
import com.daltalia.utils.MyTextUtils;

import java.util.ArrayList;

/**
 * 优惠券记录: each row shows the coupon name, its receiver and type on the left, and its amount
 * and state on the right.
 */
public class CouponsRecordAdapter extends MyBaseAdapter<CouponsListItemInfo> {

    public CouponsRecordAdapter(Context context, ArrayList<CouponsListItemInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            LinearLayout row = new LinearLayout(mContext);
            // Twelve density-independent pixels in screen pixels, for example 36 at density 3.0.
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView tv_left = new TextView(mContext);
            tv_left.setTextColor(Color.parseColor("#333333"));
            // Width 0 with weight 1 lets the left text fill whatever space the right text leaves.
            row.addView(tv_left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView tv_right = new TextView(mContext);
            tv_right.setGravity(Gravity.RIGHT);
            tv_right.setTextColor(Color.parseColor("#ffa500"));
            row.addView(tv_right);
            view = row;
        }
        CouponsListItemInfo info = li_content.get(position);
        // Children are read by index in the order they were added: 0 is the left text and 1 is the
        // right text.
        LinearLayout row = (LinearLayout) view;
        ((TextView) row.getChildAt(0)).setText(MyTextUtils.getString(info.name)
                + "\n赠送给: " + MyTextUtils.getString(info.retailStoreName)
                + "\n" + MyTextUtils.getString(info.typeDesc));
        ((TextView) row.getChildAt(1)).setText("¥" + MyTextUtils.getStringZero(info.money)
                + "\n" + MyTextUtils.getString(info.usedDesc));
        return view;
    }
}
