/*
 * Binds an order line together with its individually weighed pieces. The header shows the joined
 * name, number, packing, brand, image, attributes and a special or sale badge, and a LinearLayout
 * below gets one inflated child row per SingletonInfo showing the piece code, gross weight,
 * deducted weight and the net weight between them. tv_numbers shows how many pieces there are, or
 * 0 when the list is null. Header views are cached in a ViewHolder on the tag, while child rows
 * are rebuilt on every bind.
 */
package com.daltalia.adapter.orderform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.main.R;
import com.daltalia.model.OrderFormDetailInfo;
import com.daltalia.model.SingletonInfo;
import com.daltalia.utils.MyTextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class SingletonItemAdapter extends MyBaseAdapter<OrderFormDetailInfo> {
	public SingletonItemAdapter(Context mContext,
			List<OrderFormDetailInfo> li_content,int type) {
		super(mContext, li_content);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_singleton_layout, null);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.img_special = (ImageView) convertView.findViewById(R.id.img_special);
			holder.img_sale = (ImageView) convertView.findViewById(R.id.img_sale);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_numbers = (TextView) convertView.findViewById(R.id.tv_numbers);
			holder.tv_serial_number = (TextView) convertView.findViewById(R.id.tv_serial_number);
			holder.tv_packaging = (TextView) convertView.findViewById(R.id.tv_packaging);
			holder.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand);
			holder.tv_attribute = (TextView) convertView.findViewById(R.id.tv_attribute);
			holder.linearLayout =(LinearLayout) convertView.findViewById(R.id.listView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			final OrderFormDetailInfo orderFormDetailInfo = li_content.get(position);

			String str = "";
			String productName = MyTextUtils.getString(orderFormDetailInfo.productName);
			String localityName = MyTextUtils.getString(orderFormDetailInfo.localityName);
			String levelName = MyTextUtils.getString(orderFormDetailInfo.levelName);
			// productName, localityName and levelName are joined with |, skipping empty ones:
			// Apple, empty and A give Apple|A.
			str = productName;
			if (!localityName.equals("")) {
				str += "|"+localityName;
			}

			if (!levelName.equals("")) {
				str += "|"+levelName;
			}
			//产品名称|产地|等级
			holder.tv_name.setText(str);
			//序号
			holder.tv_serial_number.setText("编号("+orderFormDetailInfo.productNumber+")");
			//包装
			holder.tv_packaging.setText("包装:　"+orderFormDetailInfo.packName);
			//品牌
			holder.tv_brand.setText("品牌:　"+orderFormDetailInfo.brandName);
			//产品图片
			ImageLoader.getInstance().displayImage("http://img.vendor.example/supply/product/"+orderFormDetailInfo.productImg,
					holder.image, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_rounded_image, true));
			//产品属性
			String properties = MyTextUtils.getString(orderFormDetailInfo.properties);
			// An empty properties value shows placeholder text instead of a bare label.
			if(!properties.equals("")){
				holder.tv_attribute.setText("属性：" + properties+"");
			}else{
				holder.tv_attribute.setText("属性：暂无属性");
			}
			// special 1 shows the special badge, 2 the sale badge, anything else neither; both
			// views are set in every branch so a recycled row keeps no earlier badge.
			if (orderFormDetailInfo.special.equals("1")) {
				holder.img_special.setVisibility(View.VISIBLE);
				holder.img_sale.setVisibility(View.GONE);
			}else{
				holder.img_special.setVisibility(View.GONE);
				if (orderFormDetailInfo.special.equals("2")) {
					holder.img_sale.setVisibility(View.VISIBLE);
				}else{
					holder.img_sale.setVisibility(View.GONE);
				}
			}	

			List<SingletonInfo> singletonInfos = orderFormDetailInfo.singletonInfos;
			if(singletonInfos != null)
			{
				// The count is the number of SingletonInfo entries, not a sum of their weights.
				holder.tv_numbers.setText(singletonInfos.size()+"");
				//最外层线性布局动态添加某种类型的视图
				holder.linearLayout.removeAllViews();
				// Child rows are rebuilt from scratch here; without the removeAllViews above,
				// pieces from earlier binds of a recycled row would pile up below the new ones.
				for (SingletonInfo singletonInfo : singletonInfos) {
					//动态添加布局
					//加载布局为一个视图
					View inflate = View.inflate(mContext,R.layout.item_child_singleton_layout,null);
					//获取布局文件中的控件
					TextView tv_name = (TextView) inflate.findViewById(R.id.tv_name);
					TextView tv_number = (TextView)inflate.findViewById(R.id.tv_number);
					TextView tv_weighing = (TextView)inflate.findViewById(R.id.tv_weighing);
					TextView tv_water_reducing = (TextView) inflate.findViewById(R.id.tv_water_reducing);

					tv_name.setText(singletonInfo.productCode);

					// Missing weights go through getStringZero before parsing, and net weight is
					// weight minus deductWeight, e.g. 10.5 and 0.3 give 10.20.
					String weight = MyTextUtils.getStringZero(singletonInfo.weight);
					String deductWeight = MyTextUtils.getStringZero(singletonInfo.deductWeight);
					double weightDouble = Double.parseDouble(weight);
					double deductWeightDouble = Double.parseDouble(deductWeight);
					double v = weightDouble - deductWeightDouble;

					// The 0.00 pattern always prints two decimals and rounds half-even, so 2.345
					// becomes 2.34.
					DecimalFormat df = new DecimalFormat("0.00");
					String format = df.format(v);


					tv_number.setText(format);
					// The raw weight strings are shown here rather than the parsed numbers, so
					// they keep their own formatting.
					tv_weighing.setText(singletonInfo.weight+"斤");
					tv_water_reducing.setText(singletonInfo.deductWeight+"斤");

					//添加到父布局
					holder.linearLayout.addView(inflate);
				}
			}else
			{
				// Clearing here too keeps a recycled row from showing the previous item's pieces
				// when this item has none.
				holder.linearLayout.removeAllViews();
				holder.tv_numbers.setText("0");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		private ImageView image;
		private ImageView img_special;
		private ImageView img_sale;
		private TextView tv_numbers;
		private TextView tv_name;
		private TextView tv_serial_number;
		private TextView tv_packaging;
		private TextView tv_brand;
		private TextView tv_attribute;
		private LinearLayout linearLayout;
	}

}
