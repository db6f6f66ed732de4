/*
 * Shows a list of PopWindowInfo rows, drawn by CouponsPopWindowAdapter, in a full-width,
 * full-height window dropped down below an anchor view. The map's values are copied into one list,
 * and updateListData refills that list and notifies the adapter. A row click, or a release on the
 * blank area below the rows, dismisses the window. After a row click the listener also gets the
 * zero-based row position.
 */
package com.daltalia.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daltalia.adapter.setting.CouponsPopWindowAdapter;
import com.daltalia.interfaces.OnPopWindowDismissListener;
import com.daltalia.main.R;
import com.daltalia.model.PopWindowInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class TopPopWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	/**
	 * map_list clears and refills this same object and never replaces it, so the list handed to
	 * the adapter stays the one being updated.
	 */
	private List<PopWindowInfo> li_otherButtonText = new ArrayList<PopWindowInfo>();
	private View conentView;
	private Activity mActivity;
	private ListView line_otherButton;
	private ActionSheetItemClick listener;
	private CouponsPopWindowAdapter adapter;

	public TopPopWindow(Activity mActivity,
			Map<String, PopWindowInfo> li_otherButtonText, int firstTextColor,
			boolean onlydefaultet) {
		this.mActivity = mActivity;
		if (li_otherButtonText != null) {
			map_list(li_otherButtonText);
		}
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.coupons_pop, null);

		initView(conentView, firstTextColor);
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	public ActionSheetItemClick getListener() {
		return listener;
	}

	public void setListener(ActionSheetItemClick listener) {
		this.listener = listener;
	}

	public void map_list(Map<String, PopWindowInfo> mp_otherButtonText) {
		li_otherButtonText.clear();
		for (String key : mp_otherButtonText.keySet()) {
			li_otherButtonText.add(mp_otherButtonText.get(key));
		}
	}

	public void updateListData(Map<String, PopWindowInfo> li_otherButtonText,
			int firstTextColor, boolean onlydefaultet) {
		if (conentView != null) {
			if (li_otherButtonText != null) {
				map_list(li_otherButtonText);
			}
			initView(conentView, firstTextColor);
		}
	}

	public void initView(View view, int firstTextColor) {
		line_otherButton = (ListView) view
				.findViewById(R.id.line_otherButton);

		// Built once with li_otherButtonText; later calls only rebind and notify it.
		if (adapter == null) {
			adapter = new CouponsPopWindowAdapter(
					mActivity, li_otherButtonText);
		}
		line_otherButton.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		line_otherButton.setOnItemClickListener(this);
		// 点击列表下方的空白区域时关闭窗体
		line_otherButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ListAdapter getAdapter = line_otherButton.getAdapter();
				// Measures the row at position 1 as a sample height, so the adapter needs at least
				// two rows; measure(0, 0) asks for an unconstrained size.
				View listItem = getAdapter.getView(1, null, line_otherButton);
				listItem.measure(0, 0);
				int height = listItem.getMeasuredHeight()
						* li_otherButtonText.size();
				// Dismisses on a release (action 1 is MotionEvent.ACTION_UP) below the last row.
				// With 3 rows of 60px the cutoff is 180, so a release at y 250 closes the window.
				if ((int) event.getY() > height && event.getAction() == 1) {
					dismiss();
				}
				// Returning false lets the ListView still handle the touch, so scrolling and row
				// clicks keep working.
				return false;
			}
		});

	}

	/**
	 * 显示或关闭popupWindow
	 * 
	 * @param parent
	 */
	public void showOrDismissPopupWindow(View parent) {
		// Toggles: a call while the window is showing dismisses it instead.
		if (!this.isShowing()) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent);
		} else {
			this.dismiss();
		}
	}

	/**
	 * 设置背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Unlike the action sheet, only sets alpha and never adds FLAG_DIM_BEHIND. Nothing here
		// lowers the alpha, and dismiss resets it to 1.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mActivity.getWindow().setAttributes(lp);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		backgroundAlpha(1f);
		if (listener != null) {
			listener.onPopWindowDismiss(TopPopWindow.this);
		}
	}

	public interface ActionSheetItemClick extends OnPopWindowDismissListener {
		/**
		 * 按钮点击
		 */
		public void actionSheetItemClick(int position);
	}

	/**
	 * Dismisses before the callback, so the listener hears onPopWindowDismiss first. Position is
	 * zero-based, unlike the action sheet, where 0 means cancel.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dismiss();
		if (listener != null) {
			listener.actionSheetItemClick(position);
		}
	}



}
