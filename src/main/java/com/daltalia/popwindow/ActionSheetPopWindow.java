/*
 * Shows a bottom action sheet built from pop_actionsheet_layout: one white button per value of the
 * given map, each followed by a grey divider, plus a cancel button. Button tags carry the click
 * position, 0 for cancel and 1..n for the others. onClick dismisses the sheet and then passes that
 * number to the ActionSheetItemClick listener. Opening dims the activity window to alpha 0.2, and
 * the overridden dismiss restores it to 1, so every close path goes through dismiss.
 */
package com.daltalia.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.daltalia.interfaces.OnPopWindowDismissListener;
import com.daltalia.main.R;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ActionSheetPopWindow extends PopupWindow implements
		View.OnClickListener {

	/**
	 * Button labels in the map's iteration order, refilled in place by map_list.
	 */
	private List<String> li_otherButtonText = new ArrayList<String>();
	private View conentView;
	private Activity mActivity;
	private LinearLayout line_otherButton;
	private Button btn_cancel;
	private ActionSheetItemClick listener;

	public ActionSheetPopWindow(Activity mActivity,
			Map<String, String> li_otherButtonText) {
		this.mActivity = mActivity;
		if (li_otherButtonText != null) {
			map_list(li_otherButtonText);
		}
		// Used only for the fixed height below: 40dp per labelled button plus 55dp for cancel,
		// each passed through Tool.dip2px. With 3 entries that is dip2px(120) + dip2px(55).
		int otherButtonNum = (li_otherButtonText == null ? 0
				: li_otherButtonText.size());
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_actionsheet_layout, null);

		initView(conentView, -1);
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(Tool.dip2px(mActivity, 40 * otherButtonNum) + Tool.dip2px(mActivity, 55));
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.popDownToTop);
	}

	/**
	 * Variant that wraps its height to the content and lets the soft keyboard resize the window.
	 * It tints the first labelled button with firstTextColor unless that value is -1.
	 */
	public ActionSheetPopWindow(Activity mActivity,
			Map<String, String> li_otherButtonText, int firstTextColor,
			boolean onlydefaultet) {
		this.mActivity = mActivity;
		if (li_otherButtonText != null) {
			map_list(li_otherButtonText);
		}
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_actionsheet_layout, null);

		initView(conentView, firstTextColor);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.popDownToTop);
	}

	public ActionSheetItemClick getListener() {
		return listener;
	}

	public void setListener(ActionSheetItemClick listener) {
		this.listener = listener;
	}

	/**
	 * Copies only the values and ignores the keys. Buttons follow the map's iteration order, so a
	 * HashMap gives no fixed order.
	 */
	public void map_list(Map<String, String> mp_otherButtonText) {
		li_otherButtonText.clear();
		for (String key : mp_otherButtonText.keySet()) {
			li_otherButtonText.add(mp_otherButtonText.get(key));
		}
	}

	/**
	 * A null map keeps the current labels but still rebuilds the buttons.
	 */
	public void updateListData(Map<String, String> li_otherButtonText,
			int firstTextColor, boolean onlydefaultet) {
		if (conentView != null) {
			if (li_otherButtonText != null) {
				map_list(li_otherButtonText);
			}
			// initView only appends, so the old buttons and dividers must be removed first or they
			// would appear twice.
			line_otherButton.removeAllViews();
			initView(conentView, firstTextColor);
			this.setHeight(LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Rebinds the cancel button on each call; passing -1 for firstTextColor leaves every button at
	 * its default color.
	 */
	public void initView(View view, int firstTextColor) {
		line_otherButton = (LinearLayout) view
				.findViewById(R.id.line_otherButton);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setTag(0);
		btn_cancel.setOnClickListener(this);
		if (li_otherButtonText != null && li_otherButtonText.size() > 0) {
			for (int i = 0; i < li_otherButtonText.size(); i++) {
				String content = li_otherButtonText.get(i);
				Button btn = getDefaultButton();
				// Uses tag i + 1 so the first labelled button reports 1, keeping 0 for cancel.
				btn.setTag(i + 1);
				btn.setText(MyTextUtils.getString(content));
				btn.setOnClickListener(this);
				if (i == 0 && firstTextColor != -1) {
					btn.setTextColor(firstTextColor);
				}
				line_otherButton.addView(btn);
				// 添加灰线
				line_otherButton.addView(getGrayLine());
			}
		}
	}

	/**
	 * Hides with GONE, so the cancel button also gives up its space.
	 */
	public void setButtonVisibility(boolean visibility) {
		if (visibility) {
			btn_cancel.setVisibility(View.VISIBLE);
		} else {
			btn_cancel.setVisibility(View.GONE);
		}
	}

	private Button getDefaultButton() {
		Button btn = new Button(mActivity);
		ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(l);
		// Padding is in raw pixels, not dp.
		btn.setPadding(0, 10, 0, 10);
		btn.setBackgroundColor(Color.WHITE);
		return btn;
	}

	private View getGrayLine() {
		View view = new View(mActivity);
		ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Tool.dip2px(mActivity, 1));
		view.setLayoutParams(l);
		view.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.gray_line));
		return view;
	}

	/**
	 * 显示或关闭popupWindow
	 * 
	 * @param parent
	 */
	public void showOrDismissPopupWindow(View parent) {
		// Toggles: a call while the sheet is showing closes it instead of showing it again.
		if (!this.isShowing()) {
			// 在底部显示popupwindow
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			backgroundAlpha(0.2f); // 设置背景半透明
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
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		// Alpha 1 clears FLAG_DIM_BEHIND, and any other value, such as the 0.2 used on show, adds
		// it.
		if (bgAlpha == 1)
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		else
			mActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mActivity.getWindow().setAttributes(lp);
	}

	/**
	 * Overridden so that every call to dismiss restores alpha 1 and tells the listener the sheet
	 * closed.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		backgroundAlpha(1f);
		if (listener != null) {
			listener.onPopWindowDismiss(ActionSheetPopWindow.this);
		}
	}

	@Override
	public void onClick(View v) {
		int tag = 0;
		try {
			// A missing or non-Integer tag leaves tag at 0, the same value as cancel.
			tag = (Integer) v.getTag();
		} catch (Exception e) {
		}
		// Dismisses before the callback, so the listener gets onPopWindowDismiss first and
		// actionSheetItemClick second.
		dismiss();
		if (listener != null) {
			listener.actionSheetItemClick(tag);
		}
	}

	/**
	 * Listeners receive the clicked position and, through OnPopWindowDismissListener, each close
	 * of the sheet.
	 */
	public interface ActionSheetItemClick extends OnPopWindowDismissListener {
		/**
		 * 按钮点击
		 */
		public void actionSheetItemClick(int position);
	}

}
