/*
 * Shows the details of one print sub-order and lets the user start an after-sale request for it.
 * loadData binds the views, reads the order id from the host activity's intent and starts the
 * first request. That request posts the store id and order id with a bearer token, and on success
 * fills the after-sale, order, label list and cost summary views from the parsed response.
 * failLoading and finishLoading switch between the failure view, the prompt view and the detail
 * scroll view, depending on whether label_list already holds entries. onClick handles retry and
 * back, and opens ApplySaleActivity with the order id, label total and unit price cached from the
 * last successful load.
 */
package com.daltalia.fragment.platformservice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.platformservice.DetailLabelAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;
import com.daltalia.main.platformservice.ApplySaleActivity;
import com.daltalia.model.AfterService;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.LabelInfo;
import com.daltalia.model.OrderInfo;
import com.daltalia.model.Summarizing;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.SListView;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.Tool;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 打印订单详情页面
 */
public class PrintDetailFragment extends BaseTitleFinishFragment implements
		View.OnClickListener {
	private View mView;
	private TextView load_prompt;
	private ImageView load_image;
	private View mFailure;
	private ScrollView mSl_detail;
	private Button mPrintdetail_title_left_btn;

	private DetailLabelAdapter detailLabelAdapter;

	private TextView mTv_printcoding;
	private TextView mTv_printprice;
	private TextView mTv_printtime;
	private TextView mTv_printnum;
	private TextView mTv_cost;
	private TextView mTv_applystatus; // 申请售后状态
	private TextView mTv_applytime; // 申请售后时间
	private TextView mTv_problemtype; // 问题类型
	private TextView mTv_applytype; // 申请售后类型
	private TextView mTv_applymoney; // 申请售后金额
	private LinearLayout mLl_applymsg;
	private TextView mTv_applymsg;
	private SListView slv_content;
	private Button bTn_apply_aftersale; // 申请售后

	private Dialog dialog;

	/**
	 * Read from the "Print_OrderId" intent extra; if the extra is absent it stays 0 and 0 is still
	 * sent to the server.
	 */
	private int supplyPrintOrderId; // 打印子订单ID
	/**
	 * Holds every loaded label and is also the list the adapter shows, so appending to it and
	 * notifying the adapter refreshes the list view.
	 */
	ArrayList<LabelInfo> label_list;
	private double costs = 0;
	/**
	 * Stays 0 until a response with a summary arrives, and is then passed to the after-sale
	 * screen.
	 */
	private int allCount = 0; // 打印总数
	/**
	 * Stays empty until a response with orderInfo arrives.
	 */
	private String labelPrice = ""; // 标签单价

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_printdetail_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		// Created before any request so that failLoading and the empty-store branch can always
		// read its size.
		label_list = new ArrayList<LabelInfo>();
		// 接收意图
		supplyPrintOrderId = getActivity().getIntent().getIntExtra(
				"Print_OrderId", 0);

		mPrintdetail_title_left_btn = (Button) findView(R.id.printdetail_title_left_btn);
		bTn_apply_aftersale = (Button) findView(R.id.btn_apply_aftersale);
		mSl_detail = (ScrollView) findView(R.id.sl_detail);
		// 售后信息
		mTv_applymsg = (TextView) findView(R.id.tv_applymsg);
		mLl_applymsg = (LinearLayout) findView(R.id.ll_applymsg);
		mTv_applystatus = (TextView) findView(R.id.tv_applystatus);
		mTv_applytime = (TextView) findView(R.id.tv_applytime);
		mTv_problemtype = (TextView) findView(R.id.tv_problemtype);
		mTv_applytype = (TextView) findView(R.id.tv_applytype);
		mTv_applymoney = (TextView) findView(R.id.tv_applymoney);
		// 打印信息
		mTv_printnum = (TextView) findView(R.id.tv_printnum);
		mTv_printtime = (TextView) findView(R.id.tv_printtime);
		mTv_printcoding = (TextView) findView(R.id.tv_printcoding);
		mTv_printprice = (TextView) findView(R.id.tv_printprice);
		// 费用清单
		mTv_cost = (TextView) findView(R.id.tv_cost);

		slv_content = (SListView) findView(R.id.xlv_content);
		// Runs before finishLoading, which is where this class first sets an adapter on the list.
		setListViewHeightBasedOnChildren(slv_content);

		mView = findView(R.id.prompt);
		load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
		load_image = (ImageView) mView.findViewById(R.id.load_image);
		mFailure = findView(R.id.failure);
		mFailure.setOnClickListener(this);
		mPrintdetail_title_left_btn.setOnClickListener(this);
		bTn_apply_aftersale.setOnClickListener(this);
		// 获取打印详情信息
		loadPrintDetailInfo(true, false);
	}

	/**
	 * Sends a request only when store info exists and its status is non-empty; otherwise it only
	 * switches the prompt and failure views. The outer finally runs as soon as the asynchronous
	 * post is queued, not when the response arrives.
	 */
	private void loadPrintDetailInfo(boolean isNeedLoading, boolean isLoadMore) {
		try {
			UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
			// 店铺状态为空时不请求数据
			if (storeInfo != null
					&& !TextUtils.isEmpty(MyApp.getInstance().storeInfo.status)) {
				if (isNeedLoading) {
					// Kept in a field so the response callbacks can dismiss it later.
					dialog = DialogManager.getBufferDialog(getActivity(),
							getActivity().getString(R.string.request_loading));
					dialog.show();
				}
				MyApp myApp = MyApp.getInstance();
				if (myApp == null) {
					return;
				}
				AjaxParams params = new AjaxParams();
				params.put("supplyStoreId", myApp.storeInfo.supplyStoreId);
				params.put("supplyPrintOrderId", "" + supplyPrintOrderId);
				String url = "https://api.example/print/printOrderDetail.do";
				FinalHttp fh = new FinalHttp();
				// 动态添加请求头
				fh.addHeader("Authorization",
						"Bearer " + MyApp.getInstance().token.trim());
				// Both callbacks run later, after loadPrintDetailInfo has already returned.
				fh.post(url, params, new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							System.out.println("=====打印详情=查询失败==" + t);
							// getString needs the fragment to be attached, so the message is
							// skipped after detachment, but the dialog and views are still
							// updated.
							if (isAdded()) {// 绑定activity成功
								showMessage(getString(R.string.request_failure));
							}
							if (dialog != null) {
								dialog.dismiss();
							}
							failLoading();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							Gson gson = new Gson();
							// The anonymous TypeToken subclass keeps the generic argument, so Gson
							// builds obj as a BigInfo rather than as a map.
							Type type = new TypeToken<BasicAllResponseInfo<BigInfo>>() {
							}.getType();
							BasicAllResponseInfo<BigInfo> responseInfo = gson
									.fromJson(t, type);
							System.out.println("=====打印详情===responseInfo"
									+ responseInfo.toString());
							if (responseInfo.success) {// 判断是否成功
								BigInfo bigInfo = responseInfo.obj;
								// With no after-sale record, both the section title and its block
								// are hidden.
								if (bigInfo.afterService == null) {// 无售后信息时隐藏
									mTv_applymsg.setVisibility(View.GONE);
									mLl_applymsg.setVisibility(View.GONE);
								} else {
									mTv_applymsg.setVisibility(View.VISIBLE);
									mLl_applymsg.setVisibility(View.VISIBLE);
									mTv_applystatus
											.setText(bigInfo.afterService.serviceStatusName);
									mTv_applytime
											.setText(bigInfo.afterService.applyTime);
									mTv_problemtype
											.setText(bigInfo.afterService.question);
									mTv_applytype
											.setText(bigInfo.afterService.applyTypeName);
									mTv_applymoney
											.setText(bigInfo.afterService.applyMoney
													+ "元");
								}
								OrderInfo orderInfo = bigInfo.orderInfo;
								System.out.println("OrderInfo==="
										+ orderInfo);
								if (orderInfo != null) {// 不为空
									mTv_printnum.setText(orderInfo.printCode);
									mTv_printtime
											.setText(orderInfo.printDateTime);
									mTv_printcoding
											.setText(orderInfo.printerCode);
									mTv_printprice
											.setText(orderInfo.labelPrice
													+ "元/张");
									// Cached so the after-sale intent can carry the unit price.
									labelPrice = orderInfo.labelPrice; // 单价
								}
								// 根据打印时间判断是否可申请售后
								boolean curDate = orderInfo != null
										&& Tool.getCurDate(orderInfo.printDateTime);
								// The button appears only when the date check passes and no
								// after-sale record exists yet.
								if (curDate && bigInfo.afterService == null) {// 可申请且无售后信息时显示
									bTn_apply_aftersale.setVisibility(View.VISIBLE);
								} else {
									bTn_apply_aftersale.setVisibility(View.GONE);
								}
								List<LabelInfo> labelList = bigInfo.labelList;
								System.out.println("=====labelList==="
										+ labelList.toString());
								// Appends rather than replaces, so a retry after labels were
								// already loaded would add them a second time.
								label_list.addAll(labelList);
								finishLoading(label_list);

								Summarizing summarizing = bigInfo.summarizing;
								costs = summarizing.costs;
								// For example, productAmount 3, labelAmount 10 and costs 5.0 give
								// "共3个商品，共打印10张，扣费5.0元".
								mTv_cost.setText("共" + summarizing.productAmount
										+ "个商品，共打印" + summarizing.labelAmount
										+ "张，扣费" + summarizing.costs + "元");
								allCount = summarizing.labelAmount; // 打印总数

							} else {// 错误处理
								// The server reported failure: its code goes to the shared error
								// handler and its message is shown, then the failure view appears
								// if nothing was loaded.
								AppErrorCodeUtils.errorCode(getActivity(),
										responseInfo.code, responseInfo.msg);
								showMessage("" + responseInfo.msg);
								failLoading();
							}
						} catch (Exception e) {
							// A parse error or a missing labelList or summarizing is logged and
							// shown as a failure, and the finally block still dismisses the dialog.
							e.printStackTrace();
							failLoading();
						} finally {
							if (dialog != null) {
								dialog.dismiss();
							}

						}
					}
				});
			} else {// 店铺状态为空时显示空页面
				// With no labels loaded, the prompt view is shown instead of the failure view.
				if (label_list.size() <= 0) {
					mFailure.setVisibility(View.GONE);
					mView.setVisibility(View.VISIBLE);
				} else {
					mView.setVisibility(View.GONE);
					mFailure.setVisibility(View.GONE);
				}
				dismissMyDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dismissMyDialog();
		}
	}

	/**
	 * 打印详情接口返回的数据
	 */
	class BigInfo {
		public OrderInfo orderInfo; // 订单信息
		public List<LabelInfo> labelList; // 标签列表
		public Summarizing summarizing; // 打印汇总
		public AfterService afterService; // 售后

		@Override
		public String toString() {
			return "BigInfo [orderInfo=" + orderInfo + ", labelList="
					+ labelList + ", summarizing=" + summarizing
					+ ", afterService=" + afterService + "]";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.failure:
			// A retry shows the dialog again and sends the same request.
			loadPrintDetailInfo(true, false);
			break;
		case R.id.printdetail_title_left_btn:
			getActivity().finish();
			break;
		case R.id.btn_apply_aftersale:// 申请售后
			Intent intent = new Intent(getActivity(), ApplySaleActivity.class);
			intent.putExtra("Apply_PrintOrderId", supplyPrintOrderId);// 打印子订单ID
			// Sends the value cached from the last successful load, or 0 and an empty price if no
			// load has succeeded.
			intent.putExtra("Apply_PrintAllCount", allCount); // 打印总数
			intent.putExtra("labelPrice", labelPrice); // 标签单价
			getActivity().startActivity(intent);
			break;
		}
	}

	/**
	 * The failure view replaces the detail view only when nothing has been loaded; otherwise the
	 * content already shown stays visible.
	 */
	public void failLoading() {
		if (label_list.size() <= 0) {
			mFailure.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
			mSl_detail.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.GONE);
			mFailure.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter is built once around the given list; later calls only notify it, so they show
	 * new data only when the same list instance, label_list here, was changed.
	 */
	public void finishLoading(List<LabelInfo> li_label) {
		if (detailLabelAdapter == null) {
			detailLabelAdapter = new DetailLabelAdapter(activity, li_label);
			slv_content.setAdapter(detailLabelAdapter);
		} else {
			detailLabelAdapter.notifyDataSetChanged();
		}
		mFailure.setVisibility(View.GONE);
		mSl_detail.setVisibility(View.VISIBLE);
		// Returns the scroll view to the top after the content is filled.
		mSl_detail.smoothScrollTo(0, 0);
	}

	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Zero measure specs are UNSPECIFIED, so each item reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高

			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
}
