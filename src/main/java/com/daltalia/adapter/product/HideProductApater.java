/*
 * Lists products with a checkbox each and passes the whole list to a SelectListener whenever a box
 * changes or a new list is supplied. Each row's check state is kept in the product's checked
 * field, not in the view, so it survives row recycling. setListener has to be called before
 * addList or any checkbox change, because both call the listener without checking for null.
 */
package com.daltalia.adapter.product;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.main.R;
import com.daltalia.model.ProductManageInfo;
import com.daltalia.utils.MyTextUtils;

import java.util.List;

public class HideProductApater extends MyBaseAdapter<ProductManageInfo> {

    private SelectListener listener;

    public interface SelectListener {
        void selectInfo(List<ProductManageInfo> li_content);
    }

    public HideProductApater(Context mContext, List<ProductManageInfo> li_content) {
        super(mContext, li_content);
    }

    /**
     * Swaps in the new list reference and reports it to the listener before refreshing, so the
     * listener sees the list before rows are rebound.
     */
    public void addList(List<ProductManageInfo> li_content) {
        this.li_content = li_content;
        listener.selectInfo(li_content);
        notifyDataSetChanged();
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_lv_hideproduct_layout, null);
            holder = new ViewHolder();
            holder.hide_state_cb = (CheckBox) convertView.findViewById(R.id.hide_state_cb);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.coding = (TextView) convertView.findViewById(R.id.coding);
            holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
            holder.tv_packaging = (TextView) convertView.findViewById(R.id.tv_packaging);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        final ProductManageInfo info = li_content.get(position);
        // The change listener is replaced before setChecked below, so on a recycled row the old
        // listener cannot write into the previous product. setChecked only fires this callback
        // when the box's state actually changes; it then writes the product's own value back and
        // calls selectInfo during binding.
        holder.hide_state_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    info.checked = true;
                } else {
                    info.checked = false;
                }
                listener.selectInfo(li_content);
            }
        });
        if (info.checked) {
            holder.hide_state_cb.setChecked(true);
        } else {
            holder.hide_state_cb.setChecked(false);
        }
        // For example, product name Apple, locality North and level A give the title "Apple |
        // North | A".
        holder.tv_name.setText(MyTextUtils.getString(info.productName) + " | " + MyTextUtils.getString(info.localityName) + " | " + MyTextUtils.getString(info.levelName));

        holder.coding.setText("商品编码:" + MyTextUtils.getString(info.productNumber));

        holder.tv_level.setText("品牌：" + MyTextUtils.getString(info.brandName));
        holder.tv_packaging.setText("包装:" + MyTextUtils.getString(info.packName));

        return convertView;

    }

    class ViewHolder {
        public CheckBox hide_state_cb;
        public TextView tv_name, coding, tv_level, tv_packaging;
    }
}
