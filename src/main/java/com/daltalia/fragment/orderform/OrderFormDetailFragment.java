/*
 * Shows the detail of one order. init reads the order id, mode and list position from the fragment
 * arguments and binds the views, then a delayed run fetches the order and fills the header, fee
 * list, item list and status views. In mode 0, a confirmed finish-sorting request notifies the
 * RefreshViewAndDataListener with the saved position and pops the back stack. A discount callback
 * recomputes the expected amount from the item rebates and reports it to a TotalAmountCallback.
 * While the view exists, the hosting activity's back key is routed here, and onDestroyView
 * releases it.
 */
package com.daltalia.fragment.orderform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.orderform.OrderChargeAdapter;
import com.daltalia.adapter.orderform.OrderFormDetailAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.interfaces.ActivityBackCallback;
import com.daltalia.main.MyMessageActivity;
import com.daltalia.main.OrderFormActivity;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.OrderFormBigInfo;
import com.daltalia.model.OrderFormDetailInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.AlignTextView;
import com.daltalia.myview.NoScrollListView;
import com.daltalia.myview.SListView;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;
import com.cynovio.base.AppManager;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Implements SaveDataCallback so the discard-edit dialog can report its choice back, and
 * DiscountCallback so a price-change screen can push an updated order into this view.
 */
public class OrderFormDetailFragment extends BaseTitleFragment implements
		DialogManager.SaveDataCallback,AddDiscountFragment.DiscountCallback{

	private NoScrollListView lv_content;

	private TextView title_text_tv;// 页面标题

	private Button title_left_btn;

	/**
	 * Order id from the "oid" argument, sent as retailOrderId by both the load request and the
	 * finish-sorting request.
	 */
	public String oid;

	private TextView tv_deliveryID;

	private TextView tv_amount;

	private TextView tv_sums;

	public String ocode;

	private TextView tv_deliveryName;

	private TextView tv_deliveryPhone;

	private TextView tv_deliveryAddress;

	private AlignTextView tv_delivery_remark;

	private TextView tv_delivery_date;

	private TextView tv_delivery_name;

	private TextView tv_delivery_state;

	private ImageView call;

	private Button btn_finish;

	private TextView tv_deductMoney;

	private RelativeLayout rv_money;

	/**
	 * Mode from the "type" argument. Value 0 shows the finish-sorting button and lets
	 * completeSorting call the listener; the value is also passed to the item adapter.
	 */
	private int type;
	private ScrollView scrollView_scrollView;

	private TextView tv_deliveryname_phone;

	private TextView tv_deliverydata;

	private TextView tv_piece;

	private TextView tv_why;

	private View mFailure;

	private LinearLayout why_layout;

	/**
	 * Fee rows from bigInfo.feeList; its adapter is attached on the first non-empty response only.
	 */
	private SListView mLv_charge;

	private OrderChargeAdapter orderChargeAdapter;

	/**
	 * Row shown only for statuses 1, 3, 7 and 9; clicking it opens SingletonFragment for the
	 * loaded order.
	 */
	private RelativeLayout mShippingWeight;

	/**
	 * Runs the delayed load, since loadData posts this fragment as a Runnable, and sets istrue
	 * when message 1 arrives.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				istrue = true;
				break;

			default:
				break;
			}
		}

	};

	boolean istrue = true;
	private OrderFormDetailAdapter contentAdapter;
	private List<OrderFormDetailInfo> li_content;
	/**
	 * Order from the last successful load; null until then. The call button and the
	 * shipping-weight row read it.
	 */
	OrderFormBigInfo bigInfo;

	public RefreshViewAndDataListener getListener() {
		return listener;
	}

	public void setListener(RefreshViewAndDataListener listener) {
		this.listener = listener;
	}

	private RefreshViewAndDataListener listener;

	/**
	 * Implemented by whoever opened this detail; refresh gets the "position" argument after
	 * sorting finishes in mode 0.
	 */
	public interface RefreshViewAndDataListener {
		public void refresh(int po);
	}

	private OrderFormActivity orderFormActivity;
	/**
	 * When true, the title back button and the back key ask before leaving; it starts false.
	 */
	private boolean isSave = false;
	private MyMessageActivity messageActivity;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_orderform_detail_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		// init must run first because it sets oid and binds every view the response handler writes
		// to; the 300 ms delay then triggers run.
		init();
		// 加载网络数据
		handler.postDelayed(this, 300);

	}

	@Override
	public void run() {
		super.run();
		// Exceptions while building or sending the request are caught and printed, so the posted
		// runnable never breaks the handler.
		try {
			loadNetWorkData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initListener(View... view) {
		title_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no unsaved edit, leaving goes through comeBackByAuto, which may finish the
				// whole activity instead of just popping.
				if (isSave) {
					DialogManager dialog = new DialogManager();
					dialog.setSaveDataCallback(OrderFormDetailFragment.this);
					DialogManager.isSaveData(getActivity(), 1, "是否放弃此次编辑?");
				} else {
					comeBackByAuto(activity);
				}

			}
		});

		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the same toast whether no order has loaded yet or the loaded order has no
				// phone.
				if (bigInfo != null) {
					if (bigInfo.phone != null) {
						DialogManager.submitOrders(getActivity(), bigInfo.phone);
					} else {
						ToastUtil.shortToast(activity, "暂无联系电话");
					}

				} else {
					ToastUtil.shortToast(activity, "暂无联系电话");
				}
			}
		});
		btn_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the positive button sends the finish-sorting request; cancel just closes
				// the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("是否确认完成分拣")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								completeSorting();
							}
						});
				builder.show();
			}
		});
	}

	protected void rightEdit() {

	}

	/**
	 * Current device time in local time zone, formatted as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getData() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		return date;
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// On hiding, the loading dialog is closed and a load still waiting in the handler is
		// cancelled, so a page that was swiped away does not start a request.
		if (!isVisibleToUser) {
			dismissMyDialog();
			handler.removeCallbacks(this);
		}
	}

	// 只剩当前一个Fragment时关闭Activity，否则出栈
	public void comeBackByAuto(Activity fActivity) {
		try {
			// Null entries are left-over slots, so only non-null fragments count. For example, [A,
			// null, B] gives 3 - 1 = 2 and pops the back stack, while [A, null] gives 1 and
			// finishes the activity.
			List<Fragment> li_fragment = ((FragmentActivity) fActivity).getSupportFragmentManager().getFragments();
			if (li_fragment != null) {
				int mark_nullFragment = 0;
				for (Fragment f : li_fragment) {
					if (f == null) {
						mark_nullFragment++;
					}
				}
				if (li_fragment.size() - mark_nullFragment == 1) {
					AppManager.getAppManager().finishActivity(fActivity);
				} else {
					((FragmentActivity) fActivity).getSupportFragmentManager().popBackStack();
				}
			} else {
				// No fragment list at all is treated like a single fragment: the activity is
				// finished. Any exception in this method is swallowed.
				AppManager.getAppManager().finishActivity(fActivity);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the whole days of str1 minus str2, truncated toward zero, so it is negative when
	 * str2 is later. If either string fails to parse, it returns 0.
	 */
	public static long getDistanceTimes(String str1, String str2) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date one;
		Date two;
		long day = 0;
		try {
			one = df.parse(str1);
			two = df.parse(str2);
			long time1 = one.getTime();
			long time2 = two.getTime();
			long diff;
			diff = time1 - time2;
			// Each unit subtracts the larger units already counted. For example, diff 90,061,000
			// ms gives day 1, hour 1, min 1 and s 1; hour, min and s are only printed.
			day = diff / (24 * 60 * 60 * 1000);
			long hour = (diff / (60 * 60 * 1000) - day * 24);
			long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			System.out.println("===========" + day + "天" + hour + "小时" + min + "分" + s + "秒");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}

	public void loadNetWorkData() {
		UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
		// Without store info or a store status, a review dialog is shown and no request is sent.
		if (storeInfo == null || TextUtils.isEmpty(storeInfo.status)) {
			DialogManager.showReview(getActivity(), false);
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("retailOrderId", oid);
		params.put("supplyStoreId", storeInfo.supplyStoreId);
		String url = "https://api.example/order/saleOrderInfo.do";
		// 创建http
		FinalHttp fh = new FinalHttp();
		// The session token is sent as a Bearer header; trim removes stray whitespace around the
		// stored token.
		fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
		// 执行post请求
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog is shown only while the fragment is attached, because showing
				// it needs the host activity.
				if (isAdded()) {
					showLoadingDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (isAdded()) {
					showMessage(getString(R.string.request_failure));
				}
				dismissMyDialog();
				// A failure hides the scroll content and shows the failure view, whose click
				// handler in init retries the load.
				mFailure.setVisibility(View.VISIBLE);
				scrollView_scrollView.setVisibility(View.GONE);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					if (t != null) {
						Gson gson = new Gson();
						@SuppressWarnings("serial")
						Type types = new TypeToken<BasicAllResponseInfo<OrderFormBigInfo>>() {
						}.getType();
						// The body is parsed as a generic wrapper whose obj is the order; success
						// decides between filling the views and showing the failure view.
						BasicAllResponseInfo<OrderFormBigInfo> responseInfo = gson.fromJson(t, types);
						if (responseInfo.success) {
							mFailure.setVisibility(View.GONE);
							scrollView_scrollView.setVisibility(View.VISIBLE);
							bigInfo = responseInfo.obj;
							if (bigInfo != null) {
								if (isAdded()) {
									// The piece count is totalAmount cut to an int. For example,
									// "12.7" shows 12 before the piece unit, while the weight line
									// keeps the full "12.7".
									int totalAmount = (int) Double.parseDouble(MyTextUtils.getStringZero(bigInfo.totalAmount));

									tv_piece.setText(totalAmount + getString(R.string.orderform_jian));
									tv_amount.setText(Html.fromHtml("<font color=\"#ffa500\">" + MyTextUtils.getStringZero(bigInfo.totalAmount) + "</font>" + getString(R.string.orderform_jin)));

									ArrayList<Map<String, String>> feeList = bigInfo.feeList;

									if (null != feeList && feeList.size() != 0) {
										// Both adapters are created only when still null, so later
										// responses do not replace the fee or item lists already
										// attached.
										if (null == orderChargeAdapter) {
											orderChargeAdapter = new OrderChargeAdapter(activity, feeList);
											mLv_charge.setAdapter(orderChargeAdapter);
										}
									}

									// The expected amount is rounded to two decimals by Tool, then
									// parsed back to a double to compare against zero.
									double size_double = Double.parseDouble(Tool.getDoubleWithDecimalLenght(Double.parseDouble(MyTextUtils.getStringZero(bigInfo.expectReceiveMoney)), 2));

									// Zero or negative amounts show a dash placeholder instead of
									// a price, so an unpriced order does not read as free.
									if (size_double <= 0) {
										tv_sums.setText("　一一");
									} else {

										tv_sums.setText(Html.fromHtml("<font color=\"#ffa500\">" + "¥" + size_double + "</font>"));
									}

									tv_deliveryName.setText(MyTextUtils.getString(bigInfo.receiveName));
									tv_deliveryPhone.setText(getString(R.string.orderform_delivery_phone_tip) + MyTextUtils.getString(bigInfo.phone));
									tv_deliveryAddress.setText(MyTextUtils.getString(bigInfo.address));
									tv_deliveryname_phone.setText(MyTextUtils.getString(bigInfo.receiveName) + "　" + MyTextUtils.getString(bigInfo.phone));
									tv_deliverydata.setText(MyTextUtils.getString(bigInfo.createdTime));
									tv_deliveryID.setText(MyTextUtils.getString(bigInfo.orderCode));
									String str_mark = MyTextUtils.getString(bigInfo.remark);
									// An empty remark shows a fixed "no buyer message" text
									// instead of a blank line.
									if (str_mark.equals("")) {
										tv_delivery_remark.setText("买家无留言");
									} else {
										tv_delivery_remark.setText(str_mark);
									}
									tv_delivery_date.setText(MyTextUtils.getString(bigInfo.createdTime));

									tv_delivery_name.setText(MyTextUtils.getString(bigInfo.storeName));
									String status = MyTextUtils.getString(bigInfo.status);
									// Status codes map to fixed labels; code 4 and any unknown
									// code show "--".
									if (status.equals("0")) {
										tv_delivery_state.setText("新订单");
									} else if (status.equals("1")) {
										tv_delivery_state.setText("待收货");
									} else if (status.equals("2")) {
										tv_delivery_state.setText("已分拣");
									} else if (status.equals("3")) {
										tv_delivery_state.setText("已签收");
									} else if (status.equals("5")) {
										tv_delivery_state.setText("待确认");
									} else if (status.equals("6")) {
										tv_delivery_state.setText("交易关闭");
									} else if (status.equals("7")) {
										tv_delivery_state.setText("已称重");
									} else if (status.equals("8")) {
										tv_delivery_state.setText("已录入价格");
									} else if (status.equals("9")) {
										tv_delivery_state.setText("待付款");
									} else {
										tv_delivery_state.setText("--");
									}

									// The shipping-weight entry is available only for statuses 1,
									// 3, 7 and 9.
									if (status.equals("1") || status.equals("3") || status.equals("7") || status.equals("9")) {
										mShippingWeight.setVisibility(View.VISIBLE);
									} else {
										mShippingWeight.setVisibility(View.GONE);
									}

									// Only status 6 (closed) shows the reason row, filled from
									// statusDesc.
									if (status.equals("6")) {
										why_layout.setVisibility(View.VISIBLE);
										tv_why.setText(MyTextUtils.getString(bigInfo.statusDesc));
									} else {
										why_layout.setVisibility(View.GONE);
									}
									if (bigInfo.items != null && bigInfo.items.size() > 0) {
										li_content = bigInfo.items;
										// An order-level book flag of "1" is copied onto every
										// item, so the item adapter can read it per row.
										if ("1".equals(bigInfo.book)) {
											for (int i = 0; i < li_content.size(); i++) {
												li_content.get(i).book = "1";
											}
										}
										if (contentAdapter == null) {
											contentAdapter = new OrderFormDetailAdapter(activity, li_content, type, null);
											lv_content.setAdapter(contentAdapter);
										}
									}
									try {
										String str_money = MyTextUtils.getString(bigInfo.deductSallerMoney);
										// Deduction is hidden for "", "0" and "0.0"; any other
										// string, including other spellings of zero, is shown as
										// sent.
										if (str_money.equals("") || str_money.equals("0") || str_money.equals("0.0")) {
											rv_money.setVisibility(View.GONE);
										} else {
											rv_money.setVisibility(View.VISIBLE);
											tv_deductMoney.setText(bigInfo.deductSallerMoney);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							} else {
								mFailure.setVisibility(View.VISIBLE);
								scrollView_scrollView.setVisibility(View.GONE);

							}

						} else {
							// AppErrorCodeUtils handles the server code first; a non-empty code
							// also opens the in-review dialog with the server message.
							AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
							mFailure.setVisibility(View.VISIBLE);
							scrollView_scrollView.setVisibility(View.GONE);
							if (responseInfo.code != null && !responseInfo.code.equals("")) {
								DialogManager.inTheReview(getActivity(), responseInfo.msg);
							}

						}
					}
					// Runs after any non-null body, whether the load succeeded or failed, and
					// scrolls back near the top.
					scrollView_scrollView.smoothScrollTo(0, 20);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The dialog is dismissed in finally, so a parse exception still clears the
					// loading state.
					dismissMyDialog();
				}
			}

		});
	}

	/**
	 * Uses the same store check and headers as loadNetWorkData, and posts the finish-sorting
	 * request for this order.
	 */
	public void completeSorting() {
		UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
		if (storeInfo == null || TextUtils.isEmpty(storeInfo.status)) {
			DialogManager.showReview(getActivity(), false);
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("retailOrderId", oid);
		params.put("supplyStoreId", storeInfo.supplyStoreId);
		// 创建http
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
		// 执行post请求
		fh.post("https://api.example/order/finishOrderSeparate.do", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (isAdded()) {
					showLoadingDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (isAdded()) {
					showMessage(getString(R.string.request_failure));
				}
				dismissMyDialog();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					if (t != null) {
						Gson gson = new Gson();
						@SuppressWarnings("serial")
						Type types = new TypeToken<BasicAllResponseInfo<String>>() {
						}.getType();
						BasicAllResponseInfo<String> responseInfo = gson.fromJson(t, types);
						if (responseInfo.success) {
							// Only mode 0 notifies the listener, which matches the only mode that
							// shows the finish button.
							if (null != listener && type == 0) {
								listener.refresh(mPosition);
							}
							// On success the detail closes itself by popping the back stack. On
							// failure it stays open and shows the server message.
							getActivity().getSupportFragmentManager().popBackStack();
						} else {
							ToastUtil.shortToast(getActivity(), responseInfo.msg);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dismissMyDialog();
				}
			}

		});
	}

	private int mPosition;

	@Override
	public void onSaveDataCallback(boolean isContinue, int mess) {
		// A continue choice discards the edit and pops this fragment; otherwise the user stays
		// here.
		if (isContinue) {// 继续
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releasing the back-key callback stops the activity from routing key events into a
		// fragment whose views are gone.
		if (orderFormActivity != null) {
			orderFormActivity.setCallback(null);
		}
		if (messageActivity != null) {
			messageActivity.setCallback(null);
		}
	}

	// 改价后的回调
	@Override
	public void onDiscountCallback(OrderFormBigInfo bigInfo) {

		// sum is a field reset at the start of each call, so it keeps adding across the items of
		// one call. Each item lowers expectReceiveMoney by the running total of rebateMoney minus
		// localRebateMoney. For example, 100 with item differences of 5 and 3 shows 95 and then
		// 92, and the callback fires once per item with each value.
		sum = 0;
		// The parameter shadows the bigInfo field, which stays as loaded. contentAdapter must
		// already exist, so a load with items has to come first. An empty items list leaves
		// tv_sums unchanged and fires no callback.
		li_content = bigInfo.items;

		for (OrderFormDetailInfo orderFormDetailInfo : li_content) {
			String localRebateMoney = MyTextUtils.getStringZero(orderFormDetailInfo.localRebateMoney);
			String rebateMoney = MyTextUtils.getStringZero(orderFormDetailInfo.rebateMoney);

			double local_double = Double.parseDouble(localRebateMoney);
			double local_double2 = Double.parseDouble(rebateMoney);

			sum += local_double2 - local_double;

			double bigInfo_expectReceiveMoney = Double.parseDouble(MyTextUtils.getStringZero(bigInfo.expectReceiveMoney));
			bigInfo_expectReceiveMoney = bigInfo_expectReceiveMoney - sum;
			tv_sums.setTextColor(Color.parseColor("#ffa500"));
			tv_sums.setText("¥" + bigInfo_expectReceiveMoney);
			if (amountCallback != null) {
				amountCallback.onTotalAmountCallback(bigInfo_expectReceiveMoney);
			}
		}
		// The adapter is notified once after all items, so rows redraw with the updated rebate
		// values.
		contentAdapter.notifyDataSetChanged();
	}

	/**
	 * Plain holder of order summary fields with public members and no behaviour.
	 */
	class BigInfo {
		public int retailOrderId;
		public String status;
		public List<OrderFormDetailInfo> items;
		public String orderCode;
		public String address;
		public int retailStoreId;
		public String remark;
		public String phone;
		public String receiveName;
		public float totalAmount;
		public float omoney;
		public float totalPiece;
		public int totalProduct;
		public String sendTime;

	}

	/**
	 * Running rebate difference used by onDiscountCallback; it is reset at the start of each call.
	 */
	double sum = 0;

	/**
	 * Receives the recomputed expected amount once per item during onDiscountCallback, so the last
	 * call carries the final total.
	 */
	public interface TotalAmountCallback {
		public void onTotalAmountCallback(double totalAmount);
	}

	// 当总价变化时回调
	private TotalAmountCallback amountCallback;

	public TotalAmountCallback getAmountCallback() {
		return amountCallback;
	}

	public void setAmountCallback(TotalAmountCallback amountCallback) {
		this.amountCallback = amountCallback;
	}

	public void onStart() {
		super.onStart();
	}

	private void init() {
		Bundle bundle = getArguments();
		// getArguments must be non-null and carry these keys; missing ints default to 0, which
		// selects mode 0 and position 0.
		oid = bundle.getString("oid");
		ocode = bundle.getString("ocode");
		type = bundle.getInt("type");
		mPosition = bundle.getInt("position");
		title_left_btn = (Button) findView(R.id.title_left_btn);
		title_text_tv = (TextView) findView(R.id.title_text_tv);
		btn_finish = (Button) findView(R.id.btn_finish);
		why_layout = (LinearLayout) findView(R.id.why_layout);
		tv_why = (TextView) findView(R.id.why);
		mLv_charge = (SListView) findView(R.id.lv_charge);

		title_text_tv.setText(getString(R.string.orderform_detail));
		// 分拣完成按钮是否可见
		if (type == 0) {
			btn_finish.setVisibility(View.VISIBLE);
		} else {
			btn_finish.setVisibility(View.GONE);
		}
		tv_deliveryID = (TextView) findView(R.id.tv_deliveryID);// 订单编号
		tv_piece = (TextView) findView(R.id.tv_piece);// 件数
		tv_amount = (TextView) findView(R.id.tv_amount);// 斤数
		tv_sums = (TextView) findView(R.id.tv_sums);// 总价
		scrollView_scrollView = (ScrollView) findView(R.id.scrollView);// 整个布局
		mFailure = findView(R.id.failure);
		tv_deliveryname_phone = (TextView) findView(R.id.tv_deliveryname_phone);
		tv_deliverydata = (TextView) findView(R.id.tv_deliverydata);
		tv_deliveryName = (TextView) findView(R.id.tv_deliveryName);// 收货人
		tv_deliveryPhone = (TextView) findView(R.id.tv_deliveryPhone);// 手机
		tv_deliveryAddress = (TextView) findView(R.id.tv_deliveryAddress);// 收货地址
		tv_delivery_remark = (AlignTextView) findView(R.id.tv_delivery_remark);// 买家留言
		tv_delivery_date = (TextView) findView(R.id.tv_delivery_date);
		tv_delivery_name = (TextView) findView(R.id.tv_delivery_name);// 名字
		tv_delivery_state = (TextView) findView(R.id.tv_delivery_state);
		tv_deductMoney = (TextView) findView(R.id.tv_deductMoney);// 扣商费
		rv_money = (RelativeLayout) findView(R.id.rv_money);// 扣商费布局
		call = (ImageView) findView(R.id.call);
		lv_content = (NoScrollListView) findView(R.id.lv_content);

		mShippingWeight = (RelativeLayout) findView(R.id.shippingWeight);

		mShippingWeight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes both the order id and the whole loaded order. bigInfo is non-null here
				// because the row only becomes visible after a successful load.
				SingletonFragment f = new SingletonFragment();

				Bundle bundle = new Bundle();
				bundle.putString("retailOrderId", bigInfo.retailOrderId);
				bundle.putSerializable("OrderFormBigInfo", bigInfo);
				f.setArguments(bundle);
				switchContentAndAddToBackStack(f);
			}
		});

		// 页面失败的点击重新加载监听
		mFailure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries the same request with the same oid; a retry that succeeds hides this
				// view again.
				loadNetWorkData();
			}
		});

		try {
			// A host that is not OrderFormActivity throws ClassCastException, which falls through
			// to the MyMessageActivity attempt; any other host only gets the stack trace printed.
			orderFormActivity = (OrderFormActivity) getActivity();// 我的订单界面
			orderFormActivity.setCallback(new ActivityBackCallback() {
				@Override
				public boolean onKeyBackDown(int keyCode, KeyEvent event) {
					try {
						if (isSave) {
							DialogManager dialog = new DialogManager();
							dialog.setSaveDataCallback(OrderFormDetailFragment.this);
							DialogManager.isSaveData(getActivity(), 1, "是否放弃此次编辑?");
						} else {
							getActivity().getSupportFragmentManager().popBackStack();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true consumes the back key, so the activity does not also handle
					// it.
					return true;
				}
			});
		} catch (Exception e) {
			try {
				// Same back-key handling as the OrderFormActivity branch, registered on the
				// message screen instead.
				messageActivity = (MyMessageActivity) getActivity();
				messageActivity.setCallback(new ActivityBackCallback() {
					@Override
					public boolean onKeyBackDown(int keyCode, KeyEvent event) {
						try {
							if (isSave) {
								DialogManager dialog = new DialogManager();
								dialog.setSaveDataCallback(OrderFormDetailFragment.this);
								DialogManager.isSaveData(getActivity(), 1, "是否放弃此次编辑?");
							} else {
								getActivity().getSupportFragmentManager().popBackStack();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return true;
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

}
