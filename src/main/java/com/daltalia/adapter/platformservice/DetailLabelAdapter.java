/*
 * Binds LabelInfo items to rows of the needprintlable layout, showing product number, productName,
 * norms and a print-count caption. Row views are created once and recycled through a ViewHolder
 * kept in the view's tag, so only the texts are rewritten for each position.
 */
package com.daltalia.adapter.platformservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.main.R;
import com.daltalia.model.LabelInfo;

import java.util.List;

public class DetailLabelAdapter extends MyBaseAdapter<LabelInfo> {

    public DetailLabelAdapter(Context mContext, List<LabelInfo> li_content) {
        super(mContext, li_content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated here and
        // its four views are looked up and cached once.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_lv_needprintlable_layout, null);
            holder = new ViewHolder();
            holder.tv_coding = (TextView) convertView
                    .findViewById(R.id.tv_coding);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_standard = (TextView) convertView
                    .findViewById(R.id.tv_standard);
            holder.tv_need_print_count = (TextView) convertView
                    .findViewById(R.id.tv_need_print_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LabelInfo labelInfo = li_content.get(position);
        holder.tv_coding.setText(labelInfo.productNumber);// 货号
        holder.tv_name.setText(labelInfo.productName);// 名称
        holder.tv_standard.setText(labelInfo.norms);// 规格
        // The count string is joined as-is, so a count of "3" reads 打印：3张, and a null count reads
        // 打印：null张.
        holder.tv_need_print_count.setText("打印：" + labelInfo.count + "张");// 数量
        return convertView;
    }

    class ViewHolder {
        public TextView tv_coding;
        public TextView tv_name;
        public TextView tv_standard;
        public TextView tv_need_print_count;//打印张数
    }
}
