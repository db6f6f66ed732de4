/*
 * Shows a paged sales summary, grouped by date, in an expandable list whose groups are kept
 * expanded. loadData wires the views and sends the first request. Pull-to-refresh clears the rows
 * and asks for page 0, and load-more asks for currentPage + 1. Each Gson-parsed response is merged
 * into salesList, and the prompt, failure and list views are switched to match the outcome.
 * markPage holds the requested page and is copied into currentPage only when the server reports
 * success, so a failed load-more asks for the same page again.
 */
package com.daltalia.fragment.orderform;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.orderform.SalesSumAdapter;
import com.daltalia.adapter.orderform.SalesSumExpandableListAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseXEListViewFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.SalesSumDateInfo;
import com.daltalia.model.SalesSumInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.XEListView;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 销售汇总
 *
 */
public class SalesSumFragment extends BaseXEListViewFragment implements View.OnClickListener {

	private SalesSumAdapter salesSumAdapter;
	private FrameLayout mFl_sales_title;
	private Button mSales_title_left_btn;
	private Dialog dialog;
	/**
	 * Page number sent with the pending request; it only becomes currentPage after a successful
	 * response.
	 */
	private int markPage = 0;
	private View mFailure;
	private SalesSumExpandableListAdapter contentAdapter;
	/**
	 * Date groups handed to contentAdapter; this list grows across pages and is emptied only by
	 * onRefreshData.
	 */
	ArrayList<SalesSumDateInfo> salesList;
	/**
	 * Scratch copy of salesList, used only while merging a response so the previous last date
	 * stays fixed; it is cleared before the merge finishes.
	 */
	ArrayList<SalesSumDateInfo> tempList;
	
	
	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_salessum_layout, null);
	}
	
	private ImageView load_image; 
	private TextView load_prompt; 
	private View mView; 
	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		mFl_sales_title = (FrameLayout) findView(R.id.fl_sales_title);
		mSales_title_left_btn = (Button) findView(R.id.sales_title_left_btn);
		// Container for the "no sales" prompt; it is shown instead of the failure view when a
		// request succeeds with no rows.
		mView = findView(R.id.prompt);
		load_prompt = (TextView) mView.findViewById(R.id.load_prompt); 
		load_image = (ImageView) mView.findViewById(R.id.load_image);
		load_prompt.setText(getString(R.string.request_no_sales));
		// Tapping the failure view repeats the request for the current page, with the loading
		// dialog shown.
		mFailure = findView(R.id.failure);
		mSales_title_left_btn.setOnClickListener(this);
		salesList = new ArrayList<SalesSumDateInfo>();
		tempList = new ArrayList<SalesSumDateInfo>();
		loadSalesSumInfo(true, false);
		mFailure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadSalesSumInfo(true, false);
			}
		});
		// Returning true consumes group clicks, so the default expand or collapse never runs and
		// the groups stay as expandAllList left them.
		elv_content.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}

	
	/**
	 * isNeedLoading shows the buffer dialog; isLoadMore chooses the next page instead of the
	 * current one. A request is only sent when the app has store info with a non-empty status;
	 * otherwise only the prompt or list visibility is updated.
	 */
	private void loadSalesSumInfo(boolean isNeedLoading,boolean isLoadMore) {
		try {
			//简单的验证状态
			UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
			if (storeInfo != null&&!TextUtils.isEmpty(storeInfo.status)) {
				// 弹出buffer框
				if (isNeedLoading) {
					dialog = DialogManager.getBufferDialog(getActivity(), getActivity().getString(R.string.request_loading));
					dialog.show();
				}
				if(isLoadMore){
					// Example: with currentPage 2, load-more requests page 3, and currentPage
					// becomes 3 only if that response reports success.
					markPage = currentPage + 1;
				}else{
					markPage = currentPage;
				}
				MyApp info = MyApp.getInstance();
				if (info == null) {
					return;
				}
				AjaxParams params = new AjaxParams();
				params.put("page",markPage+"");
				String url = "https://vendor.example/order/salesSummary.do";
				FinalHttp fh = new FinalHttp();
				// A null token throws here; the outer catch absorbs it, so no request is sent.
				fh.addHeader("Authorization", "Bearer "+MyApp.getInstance().token.trim());
				fh.post(url, params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							// getString needs the fragment to be attached, so the message is
							// skipped after the fragment has been detached.
							if (isAdded()) {
								showMessage(getString(R.string.request_failure));
							}
							if (dialog != null) {
								dialog.dismiss();
							}
							finishLoadData();
							// Shows the failure view only when there are no rows; rows that are
							// already loaded stay visible.
							failLoading();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						boolean parseFailed = false;
						try {
							Gson gson = new Gson();
							Type type = new TypeToken<BasicAllResponseInfo<SalesSumInfo>>(){}.getType();  
							BasicAllResponseInfo<SalesSumInfo> responseInfo = gson.fromJson(t, type);
							if(responseInfo.success){
								currentPage = markPage;
								SalesSumInfo sumInfo = responseInfo.obj;
								if(sumInfo != null){
									// Snapshots the current rows so the last date of the previous
									// page can be compared while new groups are appended to
									// salesList.
									tempList.addAll(salesList);
									// A page that continues the last date merges into that group
									// instead of repeating the header. Example: rows ending with
									// date D and a new page [D, E] put D's items into the existing
									// D group, then add E as a new group. On the first page, the
									// else branch adds everything.
									if(tempList.size() > 0 && sumInfo.list != null){
										for(int j = 0 ; j < sumInfo.list.size() ; j++){
											if(tempList.get(tempList.size()-1).date.equals(sumInfo.list.get(j).date)){
												salesList.get(salesList.size()-1).item.addAll(sumInfo.list.get(j).item);
											}else{
												salesList.add(sumInfo.list.get(j));
											}
										}
									}else if(sumInfo.list != null){
										salesList.addAll(sumInfo.list);
									}
									tempList.clear();
									// Counts the items in this page only, not in all rows loaded
									// so far.
									int count = 0;
									for(int i = 0 ; sumInfo.list != null && i < sumInfo.list.size() ; i++){
										count = count + sumInfo.list.get(i).item.size();
									}
									// Example: groups holding 5, 6 and 4 items give 15, so
									// load-more stays enabled; 14 or fewer items disable it.
									if(sumInfo.list != null && count >= 15){
										// 正常是允许加载更多的
										elv_content.setPullLoadEnable(true);
									}else{
										elv_content.setPullLoadEnable(false);
									}
									// The adapter is built from salesList once; later responses
									// only re-expand the groups and notify the adapter.
									if(contentAdapter == null){
										contentAdapter = new SalesSumExpandableListAdapter(activity,
												salesList);
										elv_content.setAdapter(contentAdapter);
										//创建展开下的group
										XEListView.expandAllList(elv_content, contentAdapter);
									}else{
										//创建展开下的group
										XEListView.expandAllList(elv_content, contentAdapter);
										contentAdapter.notifyDataSetChanged();
									}
								}
							}else{
								AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
								showMessage(""+responseInfo.msg);
								parseFailed = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Also reached when the body parses to null, because Gson returns null
							// for an empty body and reading success then throws.
							parseFailed = true;
						} finally {
							// Runs on every outcome, so the dialog is dismissed and the pull state
							// is ended even when parsing fails.
							if (dialog != null) {
								dialog.dismiss();
							}
							finishLoadData();
							// When the response cannot be read or reports an error, the failure view is
							// shown; otherwise, with no rows, the "no sales" prompt is shown instead of the
							// failure view.
							if (parseFailed) {
								failLoading();
							} else if (salesList.size() <= 0) {
								mFailure.setVisibility(View.GONE);
								mView.setVisibility(View.VISIBLE);
							} else {
								mView.setVisibility(View.GONE);
								mFailure.setVisibility(View.GONE);
							}
							
						}
					}

				});
			}else{
				// Without a valid store status no request is made; only the prompt or the list is
				// shown, based on the rows already held.
				if (salesList.size() <= 0) {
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
	 * 
	 * 加载失败
	 */
	public void failLoading() {
		// Used after failed requests; the failure view replaces the content only when no rows
		// exist.
		if (salesList.size() <= 0) {
			mFailure.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.GONE);
			mFailure.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefreshData() {
		// 重新初始化加载更多
		elv_content.setPullLoadEnable(false);
		isPullRefleshing = true;//统一下是刷新还是加载更多
		// Clearing and notifying before the request empties the visible list at once, instead of
		// showing old rows until the response arrives.
		salesList.clear();
		if (contentAdapter != null) {
			contentAdapter.notifyDataSetChanged();
		}
		// With isLoadMore false, markPage takes this 0, so a refresh always asks for the first
		// page.
		currentPage = 0;//重置当前为0
		loadSalesSumInfo(false, false);
	}

	@Override
	public void onLoadMoreData() {
		isPullLoading = true;
		loadSalesSumInfo(false, true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.sales_title_left_btn:
			// The title's back button closes the hosting activity rather than popping this
			// fragment.
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	
}
