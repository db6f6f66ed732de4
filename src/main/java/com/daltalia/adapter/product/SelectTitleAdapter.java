/*
 * Feeds a grid of category titles and marks the selected title in green. getCount pads the cell
 * count up to a multiple of four, so the last row is filled out with blank cells. getView fills
 * the real positions from data and clears the text on padding positions. The selected index is
 * held in one field that setselectTitlePosition replaces; the setter does not redraw, so the new
 * colour only appears the next time getView runs.
 */
package com.daltalia.adapter.product;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltalia.main.R;
import com.daltalia.model.GoodsTypelInfo;

import java.util.ArrayList;

public class SelectTitleAdapter extends BaseAdapter {
	private int selectTitlePosition;
	private Context context;
	private ArrayList<GoodsTypelInfo> data;

	public SelectTitleAdapter(Context context, ArrayList<GoodsTypelInfo> data,
			int selectTitlePosition) {
		super();
		this.context = context;
		this.data = data;
		this.selectTitlePosition = selectTitlePosition;
	}

	// 选中一个TitlePosition
	public void setselectTitlePosition(int selectTitlePosition) {
		// Nothing is notified here, so rows already on screen keep their old colours until the
		// grid asks for views again.
		this.selectTitlePosition = selectTitlePosition;
	}

	// 动态计算data.size()个数
	@Override
	public int getCount() {
		// 4是每行4
		return data.size() % 4 == 0 ? data.size() : (data.size() % 4 == 1 ? data
				.size() + 3 : (data.size() % 4 == 2 ? data.size() + 2
				: data.size() % 4 == 3 ? data.size() + 1 : data.size()));
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the GoodsTypelInfo, so callers must index data
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gv_titles, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions from data.size() up to the padded count are filler cells. For example, 5
		// titles give 5 % 4 == 1, so getCount returns 8, and cells 5 to 7 get empty text.
		if (position < data.size()) {
			try {
				holder.titleItem.setText(data.get(position).name);
				// Both branches set a colour because a recycled view may still carry the green
				// from another position.
				if (position == selectTitlePosition) {

					holder.titleItem.setTextColor(Color.rgb(48, 194, 97));
				} else {
					holder.titleItem.setTextColor(holder.defaultColors);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			holder.titleItem.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView titleItem;
		ColorStateList defaultColors;

		ViewHolder(View v) {
			this.titleItem = (TextView) v.findViewById(R.id.tv_title);
			// The layout's own text colours are captured before any change, so the unselected
			// branch can restore them even after this view was painted green.
			this.defaultColors = this.titleItem.getTextColors();
			v.setTag(this);
		}
	}
}
