/*
 * Shows one status-filtered page at a time of the current store's sale orders in a pull-to-refresh
 * list and appends each new page below the rows already shown. loadData binds the views and starts
 * the first request. loadNetWorkData posts the store id, a status code derived from type, and a
 * page number; its callbacks append results to li_content, which the adapter shares, then set
 * pull-to-load and switch between the empty-order prompt and the retry view. onRefreshData clears
 * the list and restarts from page 0, while onLoadMoreData advances the page, which is rolled back
 * when a load-more request fails.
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
public class ChildOrderFormFragment extends BaseXListViewFragment implements
		View.OnClickListener {

	public OrderFormItemAdapter contentAdapter;
	/**
	 * Orders from every page loaded since the last refresh; only onRefreshData clears it, and its
	 * size decides whether the empty prompt or the retry view shows.
	 */
	public List<OrderFormInfo> li_content;
	/**
	 * Chooses the status filter and is passed to the adapter and the listener; the no-argument
	 * constructor leaves it at 0.
	 */
	private int type;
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

	private ChildOrderFormListener listener;

	public ChildOrderFormFragment() {
		super();
	}

	public ChildOrderFormFragment(int type) {
		super();
		this.type = type;
	}

	public ChildOrderFormListener getListener() {
		return listener;
	}

	public void setListener(ChildOrderFormListener listener) {
		this.listener = listener;
	}

	/**
	 * itemViewClick receives the list position already shifted down by one; loadDataFinish
	 * receives the totleRecords value of each successful page.
	 */
	public interface ChildOrderFormListener {
		void itemViewClick(int type, AdapterView<?> parent, View view, int position, long id);

		void loadDataFinish(int type, int totalRecords);

	}

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_child_orderform_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		// Must be created before loadNetWorkData, because every callback branch reads its size.
		this.li_content = new ArrayList<OrderFormInfo>();
		this.xlv_content.setOnItemClickListener(itemClick);
		mView = findView(R.id.prompt);
		mFailure = findView(R.id.failure);
		load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
		load_image = (ImageView) mView.findViewById(R.id.load_image);
		load_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_order));
		load_prompt.setText(getString(R.string.request_no_order));
		mSummaryLayout = (RelativeLayout) findView(R.id.summary);
		mSummaryLayout.setOnClickListener(this);
		// The summary row is shown only for type 0.
		if (type == 0) {
			mSummaryLayout.setVisibility(View.VISIBLE);
		} else {
			mSummaryLayout.setVisibility(View.GONE);
		}
		// The failure view acts as a retry button; it reloads as a first load with the dialog, so
		// page is reset from currentPage.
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
		// Without store info or a non-empty status, no request is sent and only the empty or
		// filled state is restored.
		if (storeInfo != null
				&& !TextUtils.isEmpty(storeInfo.status)) {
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
				// Load-more continues from the last requested page, for example 0, then 1, then 2;
				// any other call restarts from currentPage.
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

				// Types other than 0, 1, 3 and 4 send no status parameter.
				if (type == 0) {
					params.put("status", "0");
				} else if (type == 1) {
					params.put("status", "1");
				} else if (type == 3) {
					params.put("status", "3,6");
				} else if (type == 4) {
					params.put("status", "2");
				}

				params.put("page", "" + page);

				/**
				 * 访问请求
				 */
				String url = "https://orders.example/order/saleOrderList.do";
				FinalHttp fh = new FinalHttp();
				fh.addHeader("Authorization", "Bearer "
						+ MyApp.getInstance().token.trim());
				fh.post(url, params, new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Undoing the increment makes the next load-more request the same page
						// again instead of skipping it.
						if (isLoadMore) {
							page--;
						}

						if (isAdded()) {
							showMessage(getString(R.string.request_failure));
						}
						finishLoadData();
						dismissMyDialog();
						// With nothing loaded the retry view appears; otherwise the rows already
						// loaded stay visible and both overlays are hidden.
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
							// Records whether this page's items reached the list, so the catch
							// block knows whether the page was used.
							boolean added = false;
							try {
								Gson gson = new Gson();
								Type types = new TypeToken<BasicAllResponseInfo<BigInfo>>() {
								}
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
 
										// Only a page of 10 or more items enables pull-to-load; a
										// page of 7 is treated as the last one.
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
								// If items were already appended before the exception, the page
								// counts as loaded and is not rolled back.
								if (isLoadMore && !added) {
									page--;
								}

							} finally {

								// An empty successful response shows the no-orders prompt, not the
								// retry view used on network failure.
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
			finishLoadData();
		}
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

            if (listener != null) {
				// The list's first order is reported at position 1, so subtracting one gives its
				// index in li_content.
				listener.itemViewClick(type,parent,view,position - 1,id);
			}
		}
	};

	/**
	 * 为订单按时间由近及远排序
	 */
	private void sortContent() {
		// Puts newer orders first: the comparator returns 1 when lhs was created earlier and -1 in
		// every other case, including equal or unparseable times.
		Collections.sort(li_content, new Comparator<OrderFormInfo>() {
			@Override
			public int compare(OrderFormInfo lhs, OrderFormInfo rhs) {
				int result = -1;
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date d1 = df.parse(lhs.createdTime);
					Date d2 = df.parse(rhs.createdTime);
					if (d1.before(d2)) {
						result = 1;
					}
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
		// Clearing the list and notifying at once removes old rows while the request runs;
		// currentPage 0 makes loadNetWorkData request page 0.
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
		default:
			break;
		}
	}

	/**
	 * Gson fills this from the response's obj field, so its field names must match the JSON keys.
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
