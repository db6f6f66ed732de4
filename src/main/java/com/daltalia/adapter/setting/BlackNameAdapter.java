/*
 * Shows one row per BlackInfo entry, putting its retail store name into the TextView of the shared
 * buyer row layout. getView reuses a recycled row when one is passed in and reads the cached
 * holder from the row's tag instead of searching for the TextView again. updata swaps the list,
 * inherited from the base adapter, that getView reads by position.
 */
package com.daltalia.adapter.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.main.R;
import com.daltalia.model.BlackInfo;

import java.util.List;

public class BlackNameAdapter extends MyBaseAdapter<BlackInfo> {
    public BlackNameAdapter(Context context, List<BlackInfo> list) {
        super(context, list);
    }

    /**
     * 项内容类
     */
    class ViewHolder {

        // 零售店名称
        TextView tv_black_name;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no row can be recycled, so a new row is inflated and its holder is
        // stored as the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_lv_buyer_layout, null);
            holder = new ViewHolder();
            holder.tv_black_name = (TextView) view
                    .findViewById(R.id.tv_buyer_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // 取得当前项内容
        BlackInfo buyerInfo = li_content.get(position);
        // 为项中控件赋值
        holder.tv_black_name.setText(buyerInfo.retailStoreName);

        return view;
    }

    /**
     * 修改当前列表中显示的内容
     *
     * @param li_updata 新的内容
     */
    public void updata(List<BlackInfo> li_updata) {
        // Only the reference is replaced, so later changes to the caller's list show up in rows
        // built afterwards.
        li_content = li_updata;
    }

}
