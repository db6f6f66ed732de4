/*
 * Fills each sales row with a product name and its piece count, reusing row views through a
 * ViewHolder stored in the tag.
 */
package com.daltalia.adapter.orderform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.main.R;
import com.daltalia.model.SalesInfo;

import java.util.List;

/**
 * 销量页面的每一项的适配器
 *
 */
public class SalesSumAdapter extends MyBaseAdapter<SalesInfo> {


    public SalesSumAdapter(Context mContext,
                               List<SalesInfo> li_content) {
        super(mContext, li_content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A row is inflated only when no view is recycled; its holder then rides in the tag so
        // later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_sales_layout, null);

            holder = new ViewHolder();
            holder.sales_name = (TextView) convertView.findViewById(R.id.sales_name);
            holder.sales_count = (TextView) convertView.findViewById(R.id.sales_count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // No exception is caught in this method, so a failure while reading the item or setting
        // text leaves getView by throwing.
        final SalesInfo salesInfo = li_content.get(position);


        holder.sales_name.setText(salesInfo.productName);
        holder.sales_count.setText(salesInfo.piece);

        return convertView;
    }

    class ViewHolder {
        public TextView sales_name;
        public TextView sales_count;
        public TextView tv_unit;
    }


}
