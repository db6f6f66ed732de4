/*
 * Binds one order per row: order code, a closed-trade mark, a tag for orders whose book flag is 1,
 * an optional expected-receive amount, product and piece counts, and a grid of product thumbnails.
 * The grid gets a new OrderFormItemImageAdapter over info.items on every bind, with its column
 * count fixed once in the constructor from the screen width. The type passed to the constructor
 * decides whether the expected amount is shown.
 */
package com.daltalia.adapter.orderform;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.main.R;
import com.daltalia.model.OrderFormInfo;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;

import java.util.List;

public class OrderFormItemAdapter extends MyBaseAdapter<OrderFormInfo> {
	/**
	 * Columns that fit in the screen width minus the dip2px(20) margin, one per dip2px(65): if the
	 * width is 1080 and those calls return 60 and 195, (1080-60)/195 truncates to 5.
	 */
	int numColumns = 0;
	/**
	 * Row type; 0 and 4 hide the expected-receive amount, any other value shows it.
	 */
	int mType;
	public OrderFormItemAdapter(Context mContext,
			List<OrderFormInfo> li_content,int type) {
		super(mContext, li_content);
		numColumns = (Tool.getScreenWidth(mContext)-Tool.dip2px(mContext, 20))/Tool.dip2px(mContext, 65);
		mType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_lv_orderform_layout, null);

			holder = new ViewHolder();
			holder.tv_orderFormCode = (TextView) convertView.findViewById(R.id.tv_orderFormCode);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_totalAmount = (TextView) convertView.findViewById(R.id.tv_totalAmount);
			holder.gv_productImg = (GridView) convertView.findViewById(R.id.gv_productImg);
			holder.input_prices = (ImageView) convertView.findViewById(R.id.input_prices);
			holder.trading_close = (ImageView) convertView.findViewById(R.id.trading_close);
			holder.tv_omoney = (TextView) convertView.findViewById(R.id.tv_omoney);
			holder.lin_omoney = (LinearLayout) convertView.findViewById(R.id.lin_omoney);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any exception is printed and the partly bound view is still returned.
		try {
			OrderFormInfo info = li_content.get(position);
			// A null item leaves the recycled view showing the previous row's contents.
			if (info != null) {
				//交易关闭
				if(info.status.equals("6")){
					holder.trading_close.setVisibility(View.VISIBLE);
				}else{
					holder.trading_close.setVisibility(View.GONE);
				}
				//	输入单价
				if ("1".equals(info.book)) {
					holder.input_prices.setImageResource(R.drawable.price_tag);
					holder.input_prices.setVisibility(View.VISIBLE);
				}else{
					holder.input_prices.setVisibility(View.GONE);
				}
				
				holder.tv_orderFormCode.setText(getString(R.string.orderform_code) + MyTextUtils.getString(info.orderCode));
				
				if (mType == 0 || mType == 4) {
					holder.lin_omoney.setVisibility(View.GONE);
				}else{
					//预期金额
					String omoney = MyTextUtils.getString(info.expectReceiveMoney);
					// An empty expected amount is shown as 0.
					if(omoney.equals("")){
						omoney="0";
					}
					holder.tv_omoney.setText(omoney);
					holder.lin_omoney.setVisibility(View.VISIBLE);
				}
				
				String totalAmount = MyTextUtils.getStringZero(info.totalAmount);
				// An empty total falls back to 1 before parsing, and the parsed value is
				// truncated, so 3.7 pieces show as 3.
				if(totalAmount.equals("")){
					totalAmount="1";
				}
				double doubleno = Double.parseDouble(totalAmount);
				int intno = (int) doubleno;
				
				holder.tv_totalAmount.setText(Html.fromHtml(info.totalProduct+"个商品共"+intno+"件"));
				
				// A new grid adapter is built on each bind so the thumbnails follow this row's
				// items, not those of the row the view was recycled from.
				OrderFormItemImageAdapter adapter = new OrderFormItemImageAdapter(mContext, info.items);
				holder.gv_productImg.setNumColumns(numColumns);
				holder.gv_productImg.setAdapter(adapter);
				// The grid is made non-clickable, unpressed and disabled, so it does not react to
				// touches itself.
				holder.gv_productImg.setClickable(false);
				holder.gv_productImg.setPressed(false);
				holder.gv_productImg.setEnabled(false);
				
				
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		protected TextView tv_orderFormCode;
		protected TextView tv_time;
		protected TextView tv_totalAmount;// 商品数量
		private ImageView input_prices;// 是否有录入单价标签
		private GridView gv_productImg;
		private ImageView trading_close;//交易关闭
		private LinearLayout lin_omoney;// 预期

		private TextView tv_omoney;
	}

}
