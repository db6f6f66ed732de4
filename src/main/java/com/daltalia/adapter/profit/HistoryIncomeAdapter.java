/*
 * Lists one row per month, showing the month and its total earning from a MonthOrderInfo. Each
 * recycled row's two text views are kept in a holder stored as the view's tag. The list li_content
 * and mContext are not declared here and come from MyBaseAdapter.
 */
package com.daltalia.adapter.profit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.main.R;
import com.daltalia.model.MonthOrderInfo;

import java.util.List;

public class HistoryIncomeAdapter extends MyBaseAdapter<MonthOrderInfo> {

	public HistoryIncomeAdapter(Context mContext, List<MonthOrderInfo> li_content) {
		super(mContext, li_content);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with a null root means layout params from the item's root XML are not
			// applied against the ListView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_historyin_layout, null);
			holder = new ViewHolder();
			holder.tv_history_month = (TextView) convertView.findViewById(R.id.tv_history_month);
			holder.tv_history_earning = (TextView) convertView.findViewById(R.id.tv_history_earning);
			convertView.setTag(holder);
		} else {
			// A recycled view reuses its stored holder, which skips the findViewById lookups.
			holder = (ViewHolder) convertView.getTag();
		}
		MonthOrderInfo orderInfo = li_content.get(position);
		holder.tv_history_month.setText(orderInfo.month);
		
		holder.tv_history_earning.setText(orderInfo.totalEarning);
		return convertView;
	}
	class ViewHolder {
		public TextView tv_history_month, tv_history_earning;
	}

}
