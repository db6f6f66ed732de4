/*
 * Shows print-order history grouped by date in an expandable list, with paging, a date filter and
 * a link to each order's detail. loadData wires the views and clicks, then loadPrintRecordInfo
 * posts the store id, printDate and page. The callback appends groups to li_recordLabel, and
 * finishLoading creates the adapter once and refreshes it after that, expanding all groups each
 * time. A date pick, a refresh or a retry from the failure view clears the list and restarts at
 * page 0; pull-to-load asks for the next page.
 */
package com.daltalia.fragment.platformservice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.alibaba.fastjson.JSON;
import com.daltalia.adapter.platformservice.LabelRecordAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseXEListViewFragment;
import com.daltalia.main.R;
import com.daltalia.main.platformservice.PrintDetailActvity;
import com.daltalia.main.platformservice.PrintServiceActivity;
import com.daltalia.model.BaseInfo;
import com.daltalia.model.ObjInfo;
import com.daltalia.model.PrintDateInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.XEListView;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.Tool;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/** 
 * 打印记录的Fragment
 */
public class PrintRecordFragment extends BaseXEListViewFragment implements View.OnClickListener {
	/**
	 * Date groups gathered across pages; child clicks index into this list by group and child
	 * position.
	 */
	private ArrayList<PrintDateInfo> li_recordLabel;

	private Button mPrintrecord_title_left_btn;
	private TextView mPrintrecord_title_right_tv;
	private View mFailure;
	private TextView load_prompt;
	private ImageView load_image;
	private View mView;
	private LabelRecordAdapter labelRecordAdapter;

	private Dialog dialog;
	/**
	 * Page being requested; copied to currentPage only on success, so a failed load-more retries
	 * the same page.
	 */
	public int markPage = 0;

	/**
	 * Date filter sent with each request; empty until a date is picked, and kept across refreshes.
	 */
	public String printDate = "";

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_printrecord_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {

		li_recordLabel = new ArrayList<PrintDateInfo>();

		mView = findView(R.id.prompt);
		load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
		load_image = (ImageView) mView.findViewById(R.id.load_image);

		mFailure = findView(R.id.failure);
		mPrintrecord_title_left_btn = findView(R.id.printrecord_title_left_btn);
		mPrintrecord_title_right_tv = findView(R.id.printrecord_title_right_tv);
		load_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_order));
		load_prompt.setText(getString(R.string.request_no_record));
		mFailure.setOnClickListener(this);
		mPrintrecord_title_left_btn.setOnClickListener(this);
		mPrintrecord_title_right_tv.setOnClickListener(this);
		// Returning true consumes group clicks, so groups stay expanded as finishLoading left
		// them.
		elv_content.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				return true;
			}
		});

		elv_content.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Child positions past the group's record list are consumed without opening
				// anything.
				if (childPosition >= li_recordLabel.get(groupPosition).list.size()) return true;
				int Print_OrderId = li_recordLabel.get(groupPosition).list.get(childPosition).supplyPrintOrderId;

				Intent intent = new Intent(getActivity(), PrintDetailActvity.class);
				intent.putExtra("Print_OrderId", Print_OrderId);
				getActivity().startActivity(intent);
				return true;
			}
		});
		loadPrintRecordInfo(true, false);
	}

	/**
	 * 打印记录列表查询
	 */
	private void loadPrintRecordInfo(boolean isNeedLoading, final boolean isLoadMore) {
		try {
			UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
			// Without store info or a status, no request is sent; the empty prompt shows when no
			// groups are loaded.
			if (storeInfo == null || TextUtils.isEmpty(storeInfo.status)) {
				if (li_recordLabel.size() <= 0) {
					mFailure.setVisibility(View.GONE);
					mView.setVisibility(View.VISIBLE);
				} else {
					mView.setVisibility(View.GONE);
					mFailure.setVisibility(View.GONE);
				}
				dismissMyDialog();

			} else {

				if (isNeedLoading) {
					dialog = DialogManager.getBufferDialog(getActivity(), getActivity().getString(R.string.request_loading));
					dialog.show();
				}
				if (isLoadMore) {
					markPage = currentPage + 1;
				} else {
					markPage = currentPage;
				}

				MyApp app = MyApp.getInstance();
				if (app == null) {
					return;
				}
				AjaxParams params = new AjaxParams();
				params.put("supplyStoreId", app.storeInfo.supplyStoreId);
				params.put("printDate", printDate);
				params.put("page", "" + markPage);
				String url = "https://api.example/print/printOrder.do";
				
				FinalHttp fh = new FinalHttp() ;
				fh.addHeader("Authorization", "Bearer "+MyApp.getInstance().token.trim());
				
				fh.post(url, params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							System.out.println("=====打印记录列表=查询失败==" + t);
							if (isAdded()) {
								showMessage(getString(R.string.request_failure));
							}
							if (dialog != null) {
								dialog.dismiss();

							}
							finishLoadData();
							failLoading();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						boolean failed = false;
						try {
							// An empty body is treated as a network error: auto-login is switched
							// off and a toast is shown, and the page stays unchanged.
							if (!TextUtils.isEmpty(t.toString())) {
								BaseInfo baseInfo = JSON.parseObject(t, BaseInfo.class);
								if (baseInfo.success) {

									currentPage = markPage;
									ObjInfo obj = baseInfo.obj;
									if (obj != null) {
										if (baseInfo.getObj().list != null) {
											List<PrintDateInfo> list = baseInfo.getObj().list;
											li_recordLabel.addAll(list);
										}

										// Here fewer than 3 groups marks the last page. Example: 2
										// date groups in a response turn pull-to-load off.
										if (baseInfo.getObj().list == null || baseInfo.getObj().list.size() < 3) {
											elv_content.setPullLoadEnable(false);
										} else {
											elv_content.setPullLoadEnable(true);
										}

										System.out.println("li_recordLabel===" + String.valueOf(li_recordLabel));
										finishLoading(li_recordLabel);

									}

								} else {
									AppErrorCodeUtils.errorCode(getActivity(), baseInfo.code, 
											baseInfo.msg);
									showMessage("" + baseInfo.msg);
									failed = true;
									failLoading();
								}
							} else {
								ConfigUtils.putBoolean(activity, "isAutoLogin", false);
								ToastUtil.shortToast(activity, activity.getString(R.string.network_error));
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Visibility is settled here after every outcome: a server-declared
							// failure shows the failure view, no groups shows the empty prompt,
							// and otherwise both overlays are hidden. A parse exception leaves
							// failed false, so it falls into one of the last two branches.
							if (failed) {
								failLoading();
							} else if (li_recordLabel != null && li_recordLabel.size() <= 0) {
								mFailure.setVisibility(View.GONE);
								mView.setVisibility(View.VISIBLE);
							} else {
								mView.setVisibility(View.GONE);
								mFailure.setVisibility(View.GONE);
							}
							if (dialog != null) {
								dialog.dismiss();

							}
							finishLoadData();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs right after the post is issued, before the callback; the dialog field is
			// dismissed inside the callback.
			dismissMyDialog();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.failure:
			onRefreshData();
			break;
		case R.id.printrecord_title_left_btn:
			Tool.startOtherActivity(getActivity(), PrintServiceActivity.class);
			break;
		case R.id.printrecord_title_right_tv:
			toFiltrateTime();
			break;
		default:
			break;
		}

	}

	/**
	 * 筛选时间
	 */
	private void toFiltrateTime() {
		// Splits the yyyy-MM-dd string from Tool.getDateFormat into numbers that bound the picker:
		// from January 1 of the previous year up to that day, which is also preselected. Example:
		// year Y allows Y-1/1/1 through the returned day.
		String dateFormat = Tool.getDateFormat("yyyy-MM-dd");
		String[] split = dateFormat.split("-");
		String Years = split[0];
		String month = split[1];
		String day = split[2];

		int mYears = Integer.parseInt(Years);
		int mMonth = Integer.parseInt(month);
		int mDay = Integer.parseInt(day);

		DatePicker picker = new DatePicker(activity);
		picker.setTopPadding(2);
		picker.setRangeStart(mYears - 1, 1, 1);
		picker.setRangeEnd(mYears, mMonth, mDay);
		picker.setSelectedItem(mYears, mMonth, mDay);
		picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				// The picked parts are joined with dashes into printDate, and the list restarts
				// from page 0 with the dialog shown.
				String time = year + "-" + month + "-" + day;
				printDate = time;
				li_recordLabel.clear();
				currentPage = 0;
				loadPrintRecordInfo(true, false);
			}
		});
		picker.show();
	}

	@Override
	public void onRefreshData() {
		// Unlike load-more, refresh shows the dialog; rows are cleared, paging restarts at 0, and
		// pull-to-load stays off until the response decides.
		elv_content.setPullLoadEnable(false);
		isPullRefleshing = true;
		li_recordLabel.clear();
		currentPage = 0;
		loadPrintRecordInfo(true, false);
	}

	@Override
	public void onLoadMoreData() {
		isPullLoading = true;
		loadPrintRecordInfo(false, true);
	}

	public void finishLoading(ArrayList<PrintDateInfo> li_recordLabel) {
		// The first call creates the adapter and expands all groups; later calls re-expand and
		// notify the existing adapter of the appended groups.
		if (labelRecordAdapter == null) {
			labelRecordAdapter = new LabelRecordAdapter(activity, li_recordLabel);
			elv_content.setAdapter(labelRecordAdapter);
			XEListView.expandAllList(elv_content, labelRecordAdapter);

		} else {
			XEListView.expandAllList(elv_content, labelRecordAdapter);
			labelRecordAdapter.notifyDataSetChanged();
		}

	}

	public void failLoading() {
		// The failure view appears only when no groups are listed; otherwise both overlays are
		// hidden so the loaded records stay visible.
		if (li_recordLabel.size() <= 0) {
			mFailure.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.GONE);
			mFailure.setVisibility(View.GONE);
		}

	}

	/**
	 * Paged result shape holding record and page totals and the date groups, with plain accessors.
	 */
	class BigInfo {
		public int totleRecords;
		public String totlePages;
		public List<PrintDateInfo> list;

		public int getTotleRecords() {
			return totleRecords;
		}

		public void setTotleRecords(int totleRecords) {
			this.totleRecords = totleRecords;
		}

		public String getTotlePages() {
			return totlePages;
		}

		public void setTotlePages(String totlePages) {
			this.totlePages = totlePages;
		}

		public List<PrintDateInfo> getList() {
			return list;
		}

		public void setList(List<PrintDateInfo> list) {
			this.list = list;
		}

		@Override
		public String toString() {
			return "BigInfo [totleRecords=" + totleRecords + ", totlePages=" + totlePages + ", list=" + list + "]";
		}
	}
}
