/*
 * Turns a list of commodity attribute detail entries into rows, each showing one entry's value as
 * centered dark text on a background that shows whether the entry is selected. Rows are recycled:
 * the first time a row is built, a holder caching its TextView is stored as the view's tag, and
 * later calls reuse it. getDatas returns the same list reference the adapter reads, so changes
 * made through it show up in rows bound after the next refresh.
 */
package com.daltalia.adapter.product;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltalia.main.R;
import com.daltalia.model.CommodityAttributeInfo;

import java.util.List;

public class CommodityAttributeAdapter extends BaseAdapter {

    private Context mContext;
    private List<CommodityAttributeInfo.CommodityAttributeInfos.CommodityAttributeDetailsInfo> originInfo;


    public CommodityAttributeAdapter(Context context, List<CommodityAttributeInfo.CommodityAttributeInfos.CommodityAttributeDetailsInfo> info) {
        this.mContext = context;
        this.originInfo = info;
    }

    @Override
    public int getCount() {
        return originInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return originInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever entries are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A view is inflated only when the list has none to recycle; otherwise the holder tag
        // saved here is fetched back.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.fragment_origin_brand_layout, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // If binding throws, the trace is printed and the row is still returned, keeping whatever
        // text and background it last held.
        try {
            // 填充数据
            CommodityAttributeInfo.CommodityAttributeInfos.CommodityAttributeDetailsInfo commodityAttributeDetailsInfo = originInfo.get(position);//商品属性详情
            holder.tv_name.setGravity(Gravity.CENTER);
            holder.tv_name.setText(commodityAttributeDetailsInfo.value);
            holder.tv_name.setTextColor(Color.parseColor("#333333"));
            boolean isSelected = commodityAttributeDetailsInfo.isSelected;
            // Both branches set a background because a recycled row still carries the one from its
            // previous entry.
            if (isSelected) {
                holder.tv_name.setBackgroundResource(R.drawable.commodity_green);
            } else {
                holder.tv_name.setBackgroundResource(R.drawable.commodity_white);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }


    public class ViewHolder {
        private TextView tv_name;
    }

    public List<CommodityAttributeInfo.CommodityAttributeInfos.CommodityAttributeDetailsInfo> getDatas() {
        return originInfo;
    }

}
