/*
 * Turns a list of BillingDetailsInfo records into list rows, one per position, showing the trade
 * type name, amount and date. Each row view is inflated once and its three TextViews are cached in
 * a ViewHolder stored as the view's tag. Recycled views reuse that holder instead of searching the
 * layout again. The amount is tinted with the text_selected color when tradeSymbol is exactly "+",
 * otherwise black.
 */
package com.daltalia.adapter.platformservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.main.R;
import com.daltalia.model.BillingDetailsInfo;

import java.util.List;

public class BillingDetailsItemAdapter extends MyBaseAdapter<BillingDetailsInfo> {

    /**
     * Holds the row's three text views so that a recycled row skips findViewById.
     */
    class ViewHolder {
        public TextView tradeTypeName;
        public TextView tradeMoney;
        public TextView tradeDate;
    }

    public BillingDetailsItemAdapter(Context mContext, List<BillingDetailsInfo> li_content) {
        super(mContext, li_content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_billingdetails_layout, null);
            holder.tradeTypeName = (TextView) convertView.findViewById(R.id.tv_tradeTypeName);
            holder.tradeMoney = (TextView) convertView.findViewById(R.id.tv_tradeMoney);
            holder.tradeDate = (TextView) convertView.findViewById(R.id.tv_tradeDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BillingDetailsInfo billingDetailsInfo = li_content.get(position);
        holder.tradeTypeName.setText(billingDetailsInfo.tradeTypeName);// 交易类型名称

        holder.tradeMoney.setText(billingDetailsInfo.tradeMoney);// 金额

        // Both branches set a color because a recycled row keeps the color its previous item set.
        // A null or any non-"+" symbol falls to black.
        if ("+".equals(billingDetailsInfo.tradeSymbol)) {
            holder.tradeMoney.setTextColor(mContext.getResources().getColor(
                    R.color.text_selected));
        } else {
            holder.tradeMoney.setTextColor(mContext.getResources().getColor(
                    R.color.black));
        }

        holder.tradeDate.setText(billingDetailsInfo.tradeDate);// 交易时间

        return convertView;
    }

}
