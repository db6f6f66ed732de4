/*
 * Shows orders in status "5" for the current store in a titled, pull-to-refresh list, loading one
 * page at a time and appending each page to the rows already shown. loadData binds the title bar,
 * prompt and retry views and starts the first request. loadNetWorkData posts the store id, the
 * fixed status and a page number; its callbacks append results to li_content, which the adapter
 * shares, re-sort the whole list newest first, and switch between the empty prompt and the retry
 * view. Tapping an order opens OrderFormDetailFragment on the back stack, and the title's left
 * button pops back.
 */
package com.daltalia.fragment.orderform;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.orderform.OrderFormItemAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.combination.TitleView;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.OrderFormInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 订单各子类
 * 
 */
public class ConfirmedOrderFragment extends BaseXListViewFragment implements
		View.OnClickListener {

	public OrderFormItemAdapter contentAdapter;
	/**
	 * Holds orders from every page since the last refresh; sortContent reorders it in place after
	 * each successful load.
	 */
	public List<OrderFormInfo> li_content;
	/**
	 * Passed to the adapter and the listener only; the request status is fixed no matter what type
	 * holds.
	 */
	private int type;
	private TitleView titleView;
	private ImageView load_image;
	private RelativeLayout mSummaryLayout;
	private TextView load_prompt;
	private View mFailure;
	private View mView;
	/**
	 * Page number sent with the request; a first load or refresh copies it from currentPage, and
	 * each load-more adds one.
	 */
	private int page = 0;

	/**
	 * Only loadDataFinish is called here, because item clicks open the detail screen directly.
	 */
	private ChildOrderFormListener listener;

	public ConfirmedOrderFragment() {
		super();
	}

	public ConfirmedOrderFragment(int type) {
		super();
		this.type = type;
	}

	public ChildOrderFormListener getListener() {
		return listener;
	}

	public void setListener(ChildOrderFormListener listener) {
		this.listener = listener;
	}

	public interface ChildOrderFormListener {
		void itemViewClick(int type, AdapterView<?> parent, View view,
				int position, long id);

		void loadDataFinish(int type, int totalRecords);

	}

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_child_orderform_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		this.li_content = new ArrayList<OrderFormInfo>();
		this.xlv_content.setOnItemClickListener(itemClick);
		// The shared layout's title bar is shown only by this fragment, and its left button pops
		// the back stack in onClick.
		titleView = (TitleView) findView(R.id.titleView);
		titleView.setTitleText("待确认订单");
		titleView.setVisibility(View.VISIBLE);
		mView = findView(R.id.prompt);
		mFailure = findView(R.id.failure);
		load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
		load_image = (ImageView) mView.findViewById(R.id.load_image);
		load_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_order));
		load_prompt.setText(getString(R.string.request_no_order));
		mSummaryLayout = (RelativeLayout) findView(R.id.summary);
		mSummaryLayout.setOnClickListener(this);
		// The summary row stays hidden, although onClick still handles its id.
		mSummaryLayout.setVisibility(View.GONE);
		titleView.setLeftButtonListener(this);
		// The failure view acts as a retry button and reloads as a first load with the dialog.
		mFailure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadNetWorkData(true, false);
			}
		});
		this.loadNetWorkData(true, false);
	}

	public void loadNetWorkData(boolean isNeedLoading, final boolean isLoadMore) {

		UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
		// Without store info or a non-empty status, no request is sent and only the view state is
		// restored.
		if (storeInfo != null && !TextUtils.isEmpty(storeInfo.status)) {
			/**
			 * 显示dialog
			 */
			if (isNeedLoading) {
				this.showLoadingDialog();
			}

			/**
			 * 定义页码
			 */
			if (isLoadMore) {
				// Load-more continues from the last requested page; for example, after page 1 the
				// next call asks for 2.
				page++;
			} else {
				page = this.currentPage;
			}

			MyApp myApp = MyApp.getInstance();
			if (myApp == null) {

				this.dismissMyDialog();

			} else {
				/**
				 * 初始化请求参数
				 */
				AjaxParams params = new AjaxParams();

				/**
				 * 放入参数
				 */
				params.put("supplyStoreId", storeInfo.supplyStoreId);

				params.put("status", "5");

				params.put("page", "" + page);

				/**
				 * 访问请求
				 */
				String url = "https://orders.example/order/saleOrderList.do";
				FinalHttp fh = new FinalHttp();
				fh.addHeader("Authorization",
						"Bearer " + MyApp.getInstance().token.trim());
				fh.post(url, params, new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Undoing the increment makes the next load-more request the same page
						// again.
						if (isLoadMore) {
							page--;
						}

						if (isAdded()) {
							showMessage(getString(R.string.request_failure));
						}
						finishLoadData();
						dismissMyDialog();
						// With nothing loaded the retry view appears; otherwise the loaded rows
						// stay and both overlays hide.
						if (li_content.size() <= 0) {
							mFailure.setVisibility(View.VISIBLE);
							mView.setVisibility(View.GONE);
						}else {
							mView.setVisibility(View.GONE);
							mFailure.setVisibility(View.GONE);
						}
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (t != null) {
							// Lets the catch block tell whether this page's items were appended
							// before an exception.
							boolean added = false;
							try {
								Gson gson = new Gson();
								Type types = new TypeToken<BasicAllResponseInfo<BigInfo>>() {}
										.getType();

								BasicAllResponseInfo<BigInfo> responseInfo = gson
										.fromJson(t, types);
								if (responseInfo.success) {
									BigInfo bigInfo = responseInfo.obj;
									if (bigInfo != null) {
										if (bigInfo.list != null) {
											li_content.addAll(bigInfo.list);
											added = true;
										}

										// Only a page of 10 or more enables pull-to-load; a page
										// of 6 ends paging.
										if (bigInfo.list != null
												&& bigInfo.list.size() >= 10) {
											xlv_content.setPullLoadEnable(true);
										} else {
											xlv_content.setPullLoadEnable(false);
										}

										// The adapter holds li_content itself, so later pages need
										// only a notify.
										if (contentAdapter == null) {
											contentAdapter = new OrderFormItemAdapter(
													activity, li_content,
													type);
											xlv_content.setAdapter(contentAdapter);
										} else {
											contentAdapter
													.notifyDataSetChanged();
										}
										if (listener != null) {
											listener.loadDataFinish(type,
													bigInfo.totleRecords);
										}
										// Re-sorts the whole accumulated list, so rows from
										// earlier pages mix with new ones by time.
										if (li_content.size() > 0) {
											sortContent();
										}
									}
								} else {
									if (isLoadMore) {
										page--;
									}
									AppErrorCodeUtils.errorCode(getActivity(),
											responseInfo.code, responseInfo.msg);
								}

							} catch (Exception e) {
								e.printStackTrace();
								// Appended items count the page as loaded, so it is rolled back
								// only when nothing was added.
								if (isLoadMore && !added) {
									page--;
								}

							} finally {
								// An empty successful response shows the no-orders prompt rather
								// than the retry view.
								if (li_content != null 
										&& li_content.size() <= 0) {
									mFailure.setVisibility(View.GONE);
									mView.setVisibility(View.VISIBLE);
								}else {
									mView.setVisibility(View.GONE);
									mFailure.setVisibility(View.GONE);
								}
								dismissMyDialog();
								finishLoadData();
							}
						}
					}
				});
			}

		} else {
			// Type 0 also opens the review dialog when store info is missing or has an empty
			// status.
			if (type == 0) {
				DialogManager.showReview(getActivity(), false);
			}
			if (li_content.size() <= 0) {
				mFailure.setVisibility(View.GONE);
				mView.setVisibility(View.VISIBLE);
			}else {
				mView.setVisibility(View.GONE);
				mFailure.setVisibility(View.GONE);
			}
			dismissMyDialog();
		}
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			OrderFormDetailFragment orderFormDetailFragment = new OrderFormDetailFragment();
			Bundle bundle = new Bundle();
			// The list's first order is reported at position 1, so subtracting one indexes
			// li_content; the bundle keeps the unshifted position and a fixed type 5.
			bundle.putString("oid", li_content.get(position - 1).retailOrderId);
			bundle.putInt("position", position);
			bundle.putInt("type", 5);
			orderFormDetailFragment.setArguments(bundle);
			switchContentAndAddToBackStack(orderFormDetailFragment);
		}
	};

	/**
	 * 为订单按时间由近及远排序
	 */
	private void sortContent() {
		// Newest first: returns 1 when lhs was created earlier, which moves it back, and
		// unparseable times compare as equal. A new SimpleDateFormat per comparison because the class is
		// not thread-safe.
		Collections.sort(li_content, new Comparator<OrderFormInfo>() {
			@Override
			public int compare(OrderFormInfo lhs, OrderFormInfo rhs) {
				int result = 0;
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date d1 = df.parse(lhs.createdTime);
					Date d2 = df.parse(rhs.createdTime);
					// Comparing d2 with d1 reverses the natural order: lhs at 10:00 and rhs at
					// 12:00 give a positive result, so the 12:00 order comes first.
					result = d2.compareTo(d1);
				} catch (ParseException e) {
				}
				return result;
			}
		});
	}

	@Override
	public void onRefreshData() {
		// Pull-to-load stays off until the response has shown whether a full page came back.
		this.xlv_content.setPullLoadEnable(false);
		this.isPullRefleshing = true;
		// Clearing the list and notifying at once removes old rows; currentPage 0 makes the next
		// request ask for page 0.
		this.li_content.clear();
		if (contentAdapter != null) {
			contentAdapter.notifyDataSetChanged();
		}
		this.currentPage = 0;
		this.loadNetWorkData(false, false);
	}

	@Override
	public void onLoadMoreData() {
		this.isPullLoading = true;
		// No loading dialog is shown; loadNetWorkData advances the page.
		this.loadNetWorkData(false, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.summary:
			switchContentAndAddToBackStack(new SummaryFragment());
			break;
		case R.id.title_left_btn:
			// Pops the back stack to return to the previous screen.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

	/**
	 * Gson fills this from the response's obj field; totleRecords is passed on to the listener.
	 */
	class BigInfo {
		public int totleRecords;
		public String totlePages;
		public List<OrderFormInfo> list;

		@Override
		public String toString() {
			return "BigInfo [totleRecords=" + totleRecords + ", totlePages="
					+ totlePages + ", list=" + list + "]";
		}
	}
}
