/*
 * Binds each order line into a row that shows product details and an editable discount, and keeps
 * the line's rebateMoney and the amount left after discount in step with what the user types.
 * getView fills the fixed fields through a ViewHolder kept in the view tag, then
 * setTextChangeListener writes the current discount into the EditText and attaches a fresh
 * watcher. The watcher stores each complete edit in the list item, caps it at the subtotal,
 * recomputes the remaining amount and reports the item and position through the EditedListener
 * given to setListener. While no listener is set, edits are neither stored nor reflected in
 * tv_discount.
 */
package com.daltalia.adapter.orderform;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.main.R;
import com.daltalia.model.OrderFormDetailInfo;
import com.daltalia.utils.EditFilterUtils;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderFormDiscountItemAdapter extends MyBaseAdapter<OrderFormDetailInfo> {

	/**
	 * Characters the discount field accepts, the ten digits and the decimal point, handed to
	 * EditFilterUtils on each bind.
	 */
	char [] numberChars={'1','2','3','4','5','6','7','8','9','0','.'};

	/**
	 * Callback for discount edits; the watcher reads this field on every keystroke and does
	 * nothing at all while it is null.
	 */
	private EditedListener listener;

	public OrderFormDiscountItemAdapter(Context mContext, List<OrderFormDetailInfo> li_content) {
		super(mContext, li_content);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_orderform_discount, null);

			holder = new ViewHolder();
			holder.img_product = (ImageView) convertView.findViewById(R.id.img_product);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.packing = (TextView) convertView.findViewById(R.id.packing);
			holder.attribute = (TextView) convertView.findViewById(R.id.attribute);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.weight = (TextView) convertView.findViewById(R.id.weight);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.subtotal = (TextView) convertView.findViewById(R.id.subtotal);
			holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.et_discount = (EditText) convertView.findViewById(R.id.et_discount);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding is printed and the view is still returned, holding whatever
		// fields were set before the failure.
		try {
			final OrderFormDetailInfo info = li_content.get(position);

			String saleUnitName = info.saleUnitName;

			ImageLoader.getInstance().displayImage("http://img.vendor.example/supply/product/"+info.productImg, holder.img_product, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_rounded_image, true));

			holder.name.setText(MyTextUtils.getString(info.productName));
			holder.packing.setText("包装: " + MyTextUtils.getString(info.packName));
			holder.attribute.setText("属性: " + MyTextUtils.getString(info.properties));
			holder.number.setText("数量: " + MyTextUtils.getString(info.actualPiece) + saleUnitName);
			holder.weight.setText("重量: " + MyTextUtils.getString(info.bookWeight));
			holder.price.setText("单价: " + MyTextUtils.getString(info.price) + "/" + saleUnitName);
			holder.subtotal.setText("小计: ¥" + MyTextUtils.getString(info.subtotal));

			holder.tv_id.setText("(编号"+MyTextUtils.getString(info.productNumber)+")");

			//	限制editText输入的内容
			EditFilterUtils.onFilterAddSubtract(holder.et_discount,numberChars);

			//	设置内容并监听修改
			setTextChangeListener(info, holder, position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 	文字框改变事件监听
	 * 
	 * @param info
	 * @param holder
	 * @param position
	 */
	private void setTextChangeListener(final OrderFormDetailInfo info, final ViewHolder holder, final int position) {

		// A new watcher is made on every bind. EditText.setText runs every attached watcher, so
		// the old one is removed before the current discount is written and the new one added after. This
		// keeps the initial value from being stored as an edit, or from landing in another row's
		// data when the view is recycled.
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (listener != null) {
					// Empty or whitespace-only input counts as a discount of 0, so clearing the
					// field shows the full subtotal again.
					String string = s.toString().trim();
					if (TextUtils.isEmpty(string)) {
						string = "0";
					}

					// Text ending in a point, such as 12., leaves rebateMoney and tv_discount at
					// their previous values until a digit follows.
					if (!s.toString().endsWith(".")) {
						// The edit is written into the list item at the bound position, then read
						// back through info, the item fetched for that position at bind time, and
						// parsed together with the subtotal.
						li_content.get(position).rebateMoney = string;

						String discountStr = MyTextUtils.getStringZero(info.rebateMoney);
						String subtotalStr = MyTextUtils.getStringZero(info.subtotal);

						double discount =Double.parseDouble(discountStr);
						double subtotal = Double.parseDouble(subtotalStr);

						double result = subtotal - discount;
						// A discount above the subtotal is capped. With subtotal 50 and input 60,
						// rebateMoney becomes "50.0" and 0.00 is shown. The listener is then
						// called with the capped value.
						if (result < 0) {
							li_content.get(position).rebateMoney = subtotal + "";
							result = 0;
						}

						// The listener is called only after rebateMoney holds its final, possibly
						// capped, value, so it sees the same discount the row will show.
						listener.editedInfo(info, position);

						// Remaining amount is formatted to two decimals, e.g. subtotal 100 with
						// input 20.5 gives 79.50.
						String twoResult = Tool.getDoubleWithDecimalLenght(result, 2);
						holder.tv_discount.setText(twoResult);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			// 任何监听都视为相等，以便 removeTextChangedListener 能移除之前绑定的监听
			@Override
			public boolean equals(Object o) {
				return true;
			}
		};

		//	1.解绑
		holder.et_discount.removeTextChangedListener(textWatcher);

		//	2.设置内容
		String shownDiscount = TextUtils.isEmpty(info.rebateMoney) ? MyTextUtils.getStringZero(info.tuneupPrice) : info.rebateMoney;
		// The field shows the stored rebateMoney, or tuneupPrice passed through getStringZero when
		// no rebate is stored.
		holder.et_discount.setText(shownDiscount);

		//	3.绑定
		holder.et_discount.addTextChangedListener(textWatcher);

		// Initial remaining amount, computed like the watcher's but without writing back: subtotal
		// 100 with a stored discount of 120 shows 0.00 while rebateMoney stays 120.
		double shownResult = Double.parseDouble(MyTextUtils.getStringZero(info.subtotal)) - Double.parseDouble(MyTextUtils.getStringZero(shownDiscount));
		holder.tv_discount.setText(Tool.getDoubleWithDecimalLenght(Math.max(shownResult, 0), 2));

	}

	/**
	 * Because the watcher reads the field at each keystroke, setting or replacing the listener
	 * also applies to rows already on screen.
	 */
	public void setListener(EditedListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the edited item and its list position after rebateMoney has been updated and
	 * capped.
	 */
	public interface EditedListener {
		public void editedInfo(OrderFormDetailInfo info, int position);
	}

	/**
	 * Views of one row, found once when the row is inflated and reused through the view tag.
	 */
	class ViewHolder {
		private ImageView img_product;
		private TextView name;
		private TextView packing;
		private TextView attribute;
		private TextView number;
		private TextView weight;
		private TextView price;
		private TextView subtotal;
		private TextView tv_discount;
		private EditText et_discount;
		private TextView tv_id;
	}

}
