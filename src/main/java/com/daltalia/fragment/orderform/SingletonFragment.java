/*
 * Shows the weight records of each item in one retail order. The order object and its retail order
 * id come from the fragment arguments. loadNetWorkData posts the store id and order id and
 * receives a JSON object whose keys are product numbers, each holding an array of weight records.
 * Those records are parsed into singletonInfoLsit, and each order item gets the records whose
 * productNumber matches it; the items are then shown through the adapter over lsit. Refresh,
 * load-more and tapping the failure view all send the same request.
 */
package com.daltalia.fragment.orderform;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.daltalia.adapter.orderform.SingletonItemAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.combination.TitleView;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.main.R;
import com.daltalia.model.OrderFormBigInfo;
import com.daltalia.model.OrderFormDetailInfo;
import com.daltalia.model.SingletonInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingletonFragment extends BaseXListViewFragment implements
		View.OnClickListener {
	private TitleView titleView;

	private View mFailure;

	private ListView xlv_content;
	// 当前页数
	public int mPage = 0;

	private String oid;

	/**
	 * Source of the rows; its items are changed in place when records are attached to them.
	 */
	private OrderFormBigInfo bigInfo;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_singleton, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		titleView = (TitleView) findView(R.id.titleView);
		xlv_content = (ListView) findView(R.id.xlv_content);
		mFailure = findView(R.id.failure);
		titleView.setTitleText("单件商品重量详情");
		titleView.setLeftButtonListener(this);
		mFailure.setOnClickListener(this);
		// The arguments must carry "retailOrderId" and a serialized "OrderFormBigInfo".
		oid = getArguments().getString("retailOrderId");
		bigInfo = (OrderFormBigInfo) getArguments().getSerializable("OrderFormBigInfo");
		adapter = new SingletonItemAdapter(getActivity(), lsit,
				1);
		xlv_content.setAdapter(adapter);
		loadNetWorkData();
	}
	/**
	 * Starts true, and both refresh and load-more set it true, so each response replaces the
	 * earlier records and rows.
	 */
	private boolean isRefresh = true;
	private SingletonItemAdapter adapter;
	/**
	 * Rows bound to the adapter; they are the same item objects as bigInfo.items.
	 */
	private ArrayList<OrderFormDetailInfo> lsit = new ArrayList<OrderFormDetailInfo>();
	private ArrayList<SingletonInfo> singletonInfoLsit = new ArrayList<SingletonInfo>();	
	
	/**
	 * 网络请求
	 * */
	private void loadNetWorkData() {
		AjaxParams params = new AjaxParams();
		// Reads supplyStoreId from the app's store info without a null check.
		params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
		params.put("retailOrderId", oid);
		
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Authorization", "Bearer "+MyApp.getInstance().token.trim());
		fh.post("https://vendor.example/order/showOrderProductWeight.do",
				params, new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						 // The loading dialog opened here is dismissed in onFailure and in the
						 // finally block of onSuccess.
						 showLoadingDialog();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissMyDialog();
						finishLoadData();
						// The failure view replaces the list only when no rows have been loaded
						// yet.
						if (lsit.size() == 0) {
							mFailure.setVisibility(View.VISIBLE);
							xlv_content.setVisibility(View.GONE);
						} else {
							mFailure.setVisibility(View.GONE);
							xlv_content.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(String josn) {
						super.onSuccess(josn);

						try {
							// When isRefresh is set, earlier weight records are dropped; otherwise
							// they accumulate.
							if(isRefresh){	
								singletonInfoLsit.clear();
							}
							JSONObject jsonObject = new JSONObject(josn);
							if (jsonObject.getBoolean("success")) {
								
								// obj maps each product number to an array of weight records, so
								// the records are read key by key.
								JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
								Iterator<String> keys = jsonObject2.keys();
								while (keys.hasNext()) {
									String productNumber = keys.next();
									JSONArray jsonArray = jsonObject2.getJSONArray(productNumber);
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject jo = (JSONObject) jsonArray
												.get(j);
										SingletonInfo singletonInfo = new SingletonInfo();
										// 解析内容
										singletonInfo.retailOrderId = jo.getString("retailOrderId");
										singletonInfo.productNumber = jo.getString("productNumber");
										singletonInfo.retailOrderItemId = jo.getString("retailOrderItemId");
										singletonInfo.weight=jo.getString("weight");
										singletonInfo.createdBy=jo.getString("createdBy");
										singletonInfo.remark=jo.getString("remark");
										singletonInfo.productCode=jo.getString("productCode");
										singletonInfo.createdTime=jo.getString("createdTime");
										singletonInfo.retailOrderItemWeightId=jo.getString("retailOrderItemWeightId");
										singletonInfo.deductWeight=jo.getString("deductWeight");
										singletonInfo.updatedTime=jo.getString("updatedTime");
										singletonInfo.updatedBy=jo.getString("updatedBy");
										singletonInfoLsit.add(singletonInfo);
									}
								}
								List<OrderFormDetailInfo> items = bigInfo.items;
								if(isRefresh){
									lsit.clear();
								}
								for (OrderFormDetailInfo detailInfo : items) {
									if(isRefresh){
										detailInfo.singletonInfos = null;	
									}
									
									ArrayList<SingletonInfo> arrayList = new ArrayList<SingletonInfo>();
									for (SingletonInfo singletonInfo : singletonInfoLsit) {
										// Example: records for products A, A and B with items A, B
										// and C give A two records, B one record and C an empty
										// list.
										if(detailInfo.productNumber.equals(singletonInfo.productNumber)){
											arrayList.add(singletonInfo);
										}
									}
									detailInfo.singletonInfos = arrayList;
								}
								// lsit was cleared first when isRefresh is set, so the same items
								// are not added twice.
								lsit.addAll(items);
								adapter.notifyDataSetChanged();
								mFailure.setVisibility(View.GONE);
								xlv_content.setVisibility(View.VISIBLE);
							} else {
								// When success is false, the failure view is shown only if no rows
								// exist; otherwise the old rows stay visible.
								if (lsit.size() == 0) {
									mFailure.setVisibility(View.VISIBLE);
									xlv_content.setVisibility(View.GONE);
								} else {
									mFailure.setVisibility(View.GONE);
									xlv_content.setVisibility(View.VISIBLE);
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							dismissMyDialog();
							finishLoadData();
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			
			// Returns to the previous fragment instead of closing the activity.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.failure:
			// A retry leaves isRefresh as it is.
			loadNetWorkData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefreshData() {
		isRefresh = true;
		mPage = 0;
		loadNetWorkData();
	}

	@Override
	public void onLoadMoreData() {
		isPullLoading = true;
		// The request returns the whole order, so records and rows from earlier loads are
		// replaced when the next response arrives.
		isRefresh = true;
		mPage++;
		loadNetWorkData();
	}

}
