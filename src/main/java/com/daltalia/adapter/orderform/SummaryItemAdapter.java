/*
 * Binds one product summary per row: a name joined from productName, localityName and levelName,
 * the booked piece count, number, packing, brand, an image loaded through ImageLoader, attribute
 * text taken from value, and a special or sale badge. Views are cached in a ViewHolder on the tag,
 * and each field is rewritten on every bind so recycled rows show only the current item.
 */
package com.daltalia.adapter.orderform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.main.R;
import com.daltalia.model.SummaryInfo;
import com.daltalia.utils.MyTextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SummaryItemAdapter extends MyBaseAdapter<SummaryInfo> {
	public SummaryItemAdapter(Context mContext,
			List<SummaryInfo> li_content) {
		super(mContext, li_content);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_summary_layout, null);
			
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
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Any exception is printed and the partly bound view is still returned.
		try {
			final SummaryInfo summaryInfo = li_content.get(position);
			
			String str = "";
			String productName = MyTextUtils.getString(summaryInfo.productName);
			String localityName = MyTextUtils.getString(summaryInfo.localityName);
			String levelName = MyTextUtils.getString(summaryInfo.levelName);
			// Empty localityName or levelName is skipped, so Pear with no locality and level B
			// gives Pear|B.
			str = productName;
			if (!localityName.equals("")) {
				str += "|"+localityName;
			}
			
			if (!levelName.equals("")) {
				str += "|"+levelName;
			}
			
			holder.tv_numbers.setText(summaryInfo.bookPieceCount);
			holder.tv_name.setText(str);
			holder.tv_serial_number.setText("(编号:　"+summaryInfo.productNumber+")");
			holder.tv_packaging.setText("包装:　"+summaryInfo.packName);
			holder.tv_brand.setText("品牌:　"+summaryInfo.brandName);
			ImageLoader.getInstance().displayImage("http://img.vendor.example/supply/product/"+summaryInfo.productImg, holder.image, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_rounded_image, true));
			// Attributes come from the value field; an empty one shows placeholder text instead.
			String properties = MyTextUtils.getString(summaryInfo.value);
			if(!properties.equals("")){
				holder.tv_attribute.setText("属性：" + properties+"");
			}else{
				holder.tv_attribute.setText("属性：暂无属性");
			}
			// special 1 shows only the special badge, 2 only the sale badge, any other value hides
			// both.
			if (summaryInfo.special.equals("1")) {
				holder.img_special.setVisibility(View.VISIBLE);
				holder.img_sale.setVisibility(View.GONE);
			}else{
				holder.img_special.setVisibility(View.GONE);
				if (summaryInfo.special.equals("2")) {
					holder.img_sale.setVisibility(View.VISIBLE);
				}else{
					holder.img_sale.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	class ViewHolder{
		private ImageView image;
		private ImageView img_special;
		private ImageView img_sale;
		private TextView tv_numbers;
		private TextView tv_name;
		private TextView tv_serial_number;
		private TextView tv_packaging;
		private TextView tv_brand;
		private TextView tv_attribute;
	}
	

}
