/*
 * Supplies one cell per product of an order for the thumbnail grid in OrderFormItemAdapter,
 * loading the product image through ImageLoader and showing a special or sale badge. No holder is
 * kept, so each bind looks its views up again.
 */
package com.daltalia.adapter.orderform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.main.R;
import com.daltalia.model.OrderFormInfo.OrderFormImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderFormItemImageAdapter extends MyBaseAdapter<OrderFormImage> {

	public OrderFormItemImageAdapter(Context mContext, List<OrderFormImage> li_content) {
		super(mContext, li_content);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_orderform_image_layout, null);

		}
		
		try {
			OrderFormImage info = li_content.get(position);
			
			ImageView img_product = (ImageView) convertView.findViewById(R.id.img_product);
			ImageLoader.getInstance().displayImage("http://img.vendor.example/supply/product/"+info.productImg, img_product, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_rounded_image, true));
			
			

			ImageView img_special = (ImageView) convertView.findViewById(R.id.img_special);
			ImageView img_sale = (ImageView) convertView.findViewById(R.id.img_sale);
			// special 1 shows the special badge, 2 the sale badge, anything else neither; both
			// visibilities are set in each branch so a recycled cell never keeps an earlier badge.
			if (info.special == 1) {
				img_special.setVisibility(View.VISIBLE);
				img_sale.setVisibility(View.GONE);
			}else{
				img_special.setVisibility(View.GONE);
				if(info.special == 2){
					img_sale.setVisibility(View.VISIBLE);
				}else{
					img_sale.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
