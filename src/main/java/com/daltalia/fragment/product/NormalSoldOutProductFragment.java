/*
 * Shows a store's taken-down products in a pull-to-refresh list, with search, a detail screen for
 * each item and an edit mode for batch changes. Data comes from loadProductInfo in the base class
 * and arrives in finishLoading, which fills li_product or li_product_search and hands that list to
 * one shared adapter. setStatus toggles edit mode. Entering it only flips the adapter. Leaving it
 * runs price and stock checks, and then uploadEditProductInfo applies the stock changes locally
 * and posts the batch, restoring the snapshot if the request fails. mHandler and onEditListen
 * rerun setStatus after the dialogs, with the isSure and isValue flags changed.
 */
package com.daltalia.fragment.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.product.ProductManageAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.main.AddProductImageActivity;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.ProductDetails;
import com.daltalia.model.ProductManageInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.ResolveJsonHelper;
import com.daltalia.utils.Tool;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 已下架的商品
 * 
 */
public class NormalSoldOutProductFragment extends BaseProductManageFragment{
	public ProductManageAdapter putawayAdapter;
	/**
	 * Last product opened from the list; onItemClick sets it before starting the detail screen.
	 */
	ProductManageInfo productManageInfo;
	/**
	 * True while the list shows li_product_search instead of li_product; finishLoading sets it,
	 * and restore and onRefreshData clear it.
	 */
	private boolean isSearch = false;
	/**
	 * Parent fragment that is told of each edit-mode change through onEditCallBack; it stays null
	 * when the no-arg constructor is used.
	 */
	private NormalBaseProductManageFragment normalBaseProductManageFragment;
	/**
	 * Passed unchanged as the last argument of every loadProductInfo call.
	 */
	private String loadStatus;
	/**
	 * Read from SharedPreferences with "false" as the default; only the value "false" enables the
	 * zero-stock prompt in uploadEditProductInfo.
	 */
	private String isNewStock;
	/**
	 * Leaves the parent fragment and loadStatus null; Android recreates fragments through a public
	 * no-arg constructor.
	 */
	public NormalSoldOutProductFragment() {
		
	}
	
	public NormalSoldOutProductFragment(NormalBaseProductManageFragment normalBaseProductManageFragment,String loadStatus){
		this.normalBaseProductManageFragment = normalBaseProductManageFragment;
		this.loadStatus =loadStatus;
	}
	
	/**
	 * Reads isNewStock, wires the touch, item and retry listeners, and starts the first load.
	 */
	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		super.loadData(savedInstanceState, view);
		//是否为新商家否则是老商家
		isNewStock = Tool.getStringFromSharedPreferences(getActivity(),"isNewStock", "false");
		// Any touch on the main view returns the list from search results to the full list;
		// returning false leaves the touch for further handling.
		mainView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				try {
					restore();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		xlv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Positions are offset by one, so position 1 opens index 0 of the list that
					// isSearch says is shown.
					if (isSearch) {
						productManageInfo = li_product_search.get(position - 1);
					} else {
						productManageInfo = li_product.get(position - 1);
					}
					if(productManageInfo != null){
						Intent intent = new Intent(getActivity(),AddProductImageActivity.class);
						intent.putExtra("prodid", productManageInfo.supplyProductId);
						intent.putExtra("isspec", 0);
						intent.putExtra("isAdd",false);
						// isDetails tells onResume to copy the edits back from the detail screen;
						// a result for request code 300 is handled in onActivityResult.
						isDetails = true;
						getActivity().startActivityForResult(intent, 300);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			mFailure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the failure view retries the same first load.
					loadProductInfo("https://api.example/product/storeProductList.do",true,false,"1","",false,loadStatus);
				}
			});
			loadProductInfo("https://api.example/product/storeProductList.do",true,false,"1","",false,loadStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
	}

	/**
	 * Does nothing until li_product exists, and an empty name only shows a toast; the search name
	 * and the true flag after it are the only arguments that differ from the first load.
	 */
	public void searchProduct(String searchName) {
		if (li_product != null) {
			if (searchName.equals("")) {
				ToastUtil.shortToast(getActivity(), "请输入需要搜索的菜名");
				return;
			}
			loadProductInfo("https://api.example/product/storeProductList.do",true,false,"1",searchName,true,loadStatus);
		}
	}

	/**
	 * 搜索完还原UI
	 */
	private void restore() {
		// Shows the full list again, with its own empty-state message, and turns pull-to-load off.
		isSearch = false;
		isView(false);
		try {
			if (li_product != null) {
				productAdapter.addList(li_product);
			}
			productAdapter.notifyDataSetChanged();
			xlv_content.setPullLoadEnable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Edit state the list switched to on the last toggle in setStatus.
	 */
	public boolean status;
	/**
	 * Set by onEditListen and never cleared here; while it is false, setStatus skips the
	 * out-of-range price dialog.
	 */
	public boolean isValue;
	/**
	 * While true, uploadEditProductInfo stops at a listed item whose stock would reach zero and
	 * asks first; mHandler case 1 clears it for the rerun, and onEditListen(false) sets it again.
	 */
	private boolean isSure = true;
	private boolean isDetails = false;
	/**
	 * 设置当前 列表编辑状态
	 */
	public void setStatus() {
		if (productAdapter != null)
			productAdapter.notifyDataSetChanged();
		// A store whose status is not "1" gets the review dialog and can neither enter nor leave
		// edit mode.
		UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
		if (null == storeInfo || !"1".equals(storeInfo.status)) { //商家当前状态，状态为1申请通过
				DialogManager.showReview(getActivity(), false);
			return;
		}
		handler.sendEmptyMessage(0);
		// Past this point nothing happens when the adapter is null, and a missing or empty list
		// only shows a toast.
		if (li_product != null && li_product.size() > 0) {
			if (productAdapter != null) {
				if (productAdapter.getStatus()) {
					// 在编辑状态下如果有选择的数据 则更新
					List<ProductManageInfo> selectInfo = getSelectInfo();

					// Any selected item with isUnit false ends the call here after its reference
					// flag is cleared, so the later checks run only when every selected item has
					// isUnit set.
					for (ProductManageInfo productInfo : selectInfo) {
						if (productInfo.isUnit) {
							continue;
						} else {
							productInfo.isReferenceValue = false;
							productAdapter.notifyDataSetChanged();
							return;
						}
					}
					selectInfo = getSelectInfo();
					// Recomputes the flag for listed (status "1") selected items that are not yet
					// flagged. Per piece ("件"), a price below pieceBottomPrice flags the item; per
					// catty ("斤"), a price above cattyTopPrice does; other units keep their flag.
					// Example: price 8 with pieceBottomPrice 10 sets the flag, and price 12 clears
					// it.
					for (ProductManageInfo info : selectInfo) {
						if ("1".equals(info.status)) {
							String saleUnitName = info.saleUnitName;
							if(!info.isReferenceValue){
								if (saleUnitName.equals("件")){
									String pieceBottomPrice = info.pieceBottomPrice;
									String price = MyTextUtils.getStringZero(info.price);
									double parseDoubleSup = Double.parseDouble(pieceBottomPrice);
									double parseDouble = Double.parseDouble(price);
									if (parseDouble < parseDoubleSup) { //当前价格小于参考低价
										info.isReferenceValue = true;
									} else {
										info.isReferenceValue = false;
									}
								} else if (saleUnitName.equals("斤")) {
									//计算参考高价
									String cattyTopPrice = info.cattyTopPrice;
									String price = MyTextUtils.getStringZero(info.price);
									double parseDoubleSup = Double.parseDouble(cattyTopPrice);
									double parseDouble = Double.parseDouble(price);
									if (parseDouble > parseDoubleSup) { //当前价格大于参考高价
										info.isReferenceValue = true;
									} else {
										info.isReferenceValue = false;
									}
								}
							}
						}
					}
					// Runs the same range check over the adapter's edited list; when isValue is
					// set, the first flagged listed item opens the out-of-range dialog with the
					// selection, and edit mode stays on.
					List<ProductManageInfo> topTip = productAdapter
							.getEditedList();
					productAdapter.notifyDataSetChanged();
					// 参考弹出框
					for (ProductManageInfo info : topTip) {
						String saleUnitName = info.saleUnitName;
						if (saleUnitName.equals("件")){
							String pieceBottomPrice = info.pieceBottomPrice;
							String price = MyTextUtils.getStringZero(info.price);
							double parseDoubleSup = Double.parseDouble(pieceBottomPrice);
							double parseDouble = Double.parseDouble(price);
							if (parseDouble < parseDoubleSup) { //当前价格小于参考低价
								info.isReferenceValue = true;
							} else {
								info.isReferenceValue = false;
							}
						} else if (saleUnitName.equals("斤")) {
							//计算参考高价
							String cattyTopPrice = info.cattyTopPrice;
							String price = MyTextUtils.getStringZero(info.price);
							double parseDoubleSup = Double.parseDouble(cattyTopPrice);
							double parseDouble = Double.parseDouble(price);
							if (parseDouble > parseDoubleSup) { //当前价格大于参考高价
								info.isReferenceValue = true;
							} else {
								info.isReferenceValue = false;
							}
						}
						if (info.isReferenceValue) {
							/**
							 * 商品价格处于参考价格之外&开关打开&单品上下架状态为上架状态
							 */
							if(isValue && "1".equals(info.status)){
								// 如果在编辑状态则弹出异常弹出框
								productAdapter.getTopTip();
								productAdapter.notifyDataSetChanged();
								DialogManager.edit_pound_soldout(
										getActivity(), selectInfo, this,
										productAdapter, xlv_content);
								return;
							}
						}
					}

					// Adds the two stock inputs into stockVariable, so 3 and 2 give "5";
					// uploadEditProductInfo parses it with no zero default. A listed item whose
					// price is zero or less stops the toggle, though items before it already have
					// stockVariable written.
					for (ProductManageInfo info : selectInfo) {
						int parseInt = Integer.parseInt(MyTextUtils.getStringZero(info.stockAddend));
						int parseInt2 = Integer.parseInt(MyTextUtils.getStringZero(info.stockReduction));
						int total       =  parseInt + parseInt2;
						info.stockVariable =String.valueOf(total);
						if("1".equals(info.status)){
							//商品价格
							String productPrice = MyTextUtils.getStringZero(info.price);
							double parseDouble = Double.parseDouble(productPrice);
							if(parseDouble <= 0){
								if (isAdded()) {
									showMessage(getString(R.string.product_price_not_empty));
								}
								return;
							}
						}
					}
					System.out.println("======selectInfo===="+selectInfo);
				}

				// Leaving edit mode uploads with type "1" and turns pull-to-refresh back on at
				// once, before the request answers; the adapter switches modes only when the
				// upload allows it.
				status = !productAdapter.getStatus();
				if (status) {
					productAdapter.setStatus(status);
					normalBaseProductManageFragment.onEditCallBack(status);
					xlv_content.setPullRefreshEnable(false);
				} else {
					uploadEditProductInfo("https://api.example/product/editStoreProductBatch.do","1", status);
					xlv_content.setPullRefreshEnable(true);
				}
			}
		} else {
			ToastUtil.shortToast(getActivity(), "暂无商品可编辑!");
		}

	}
	
	
	@Override
	public void uploadEditProductInfo(String url, String type, final boolean status) {
		// With nothing selected, the mode switches and no request is sent.
		final List<ProductManageInfo> li_selectInfo = getSelectInfo();
		if (li_selectInfo.size() == 0) {
			productAdapter.setStatus(status);
			normalBaseProductManageFragment.onEditCallBack(status);
			return;
		}
		final UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
		if (null == storeInfo) {
			if (isAdded()) {
				showMessage(getString(R.string.request_failure));
			}
			dismissMyDialog();
			return;
		}
		// Snapshots stock and status so the local changes below can be undone after the prompt, a
		// failed request or a rejected response.
		final String[] oldStock = new String[li_selectInfo.size()];
		final String[] oldStatus = new String[li_selectInfo.size()];
		int index = 0;
		for (ProductManageInfo info : li_selectInfo) {
			oldStock[index] = info.stock;
			oldStatus[index] = info.status;
			index++;
			int parseInt  = Integer.parseInt(MyTextUtils.getStringZero(info.stock));//库存
			int addNumber = Integer.parseInt(info.stockVariable);//变化库存
			//商品库存
			int plusTogether = parseInt + addNumber;
			// New stock is stock plus stockVariable, clamped at zero; for example, 5 and -7 give
			// 0, and the item's status becomes "0". When isNewStock is "false" and isSure is set,
			// a listed item that reaches zero instead restores the items changed so far (index
			// already counts this one) and shows the stock prompt wired to mHandler.
			if(plusTogether <=0){ //商品库存等于0
				plusTogether = 0;//当前库存
				if(isNewStock.equals("false")&&"1".equals(info.status)){
					if(isSure){
						restoreStock(li_selectInfo, oldStock, oldStatus, index);
						DialogManager.abnormalStockPrompt(getActivity(), mHandler);
						return;
					}
				}
				info.status = "0";
			}
			info.stock = plusTogether+"";
		}
		// Posts the whole selection as JSON with the store id and a bearer token; li_selectInfo
		// already holds the new stock and status values.
		showLoadingDialog();
		AjaxParams params = new AjaxParams();
		params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
		System.out.println("====商铺ID==" + MyApp.getInstance().storeInfo.supplyStoreId);
		params.put("type", type);
		params.put("list", ResolveJsonHelper.ObjectToJson(li_selectInfo));
		params.put("break", "0");
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Restores every item, since all of them were changed before the post.
				restoreStock(li_selectInfo, oldStock, oldStatus, oldStock.length);
				if (isAdded()) {
					showMessage(getString(R.string.request_failure));
				}
				dismissMyDialog();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("====编辑列表商品信息===" + t);

				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BasicAllResponseInfo<String>>() {
					}.getType();
					BasicAllResponseInfo<String> responseInfo = gson.fromJson(t, type);
					if (responseInfo.success) {
						// On success, clears the stock inputs and reference flags on every
						// selected entry, empties the selection, switches the mode and reloads;
						// the server's msg is shown both on success and on rejection.
						for (Map.Entry<String, ProductManageInfo> productManageInfo : map_selectProduct.entrySet()) {
							ProductManageInfo info = productManageInfo.getValue();
							info.stockVariable = "0";
							info.stockAddend = "0";
							info.stockReduction = "0";
							info.isReferenceValue = false;
						}
						map_selectProduct.clear();
						productAdapter.setStatus(status);
						normalBaseProductManageFragment.onEditCallBack(status);
						onRefreshData();
						
					}else{
						restoreStock(li_selectInfo, oldStock, oldStatus, oldStock.length);
						AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
					}
					if (isAdded()) {
						showMessage(responseInfo.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Dismisses the loading dialog even when parsing throws.
					dismissMyDialog();
				}
			}
		});
	}

	/**
	 * 下拉刷新重新读取初始数据
	 */
	@Override
	public void onRefreshData() {
		System.out.println("下拉刷新---------------");
		xlv_content.setPullLoadEnable(false);
		// Restarts at page zero and leaves search mode before reloading.
		currentPage = 0;
		isSearch    = false;
		loadProductInfo("https://api.example/product/storeProductList.do", false,false,"1","",false,loadStatus);
	}

	@Override
	public void onLoadMoreData() {
		// Differs from a refresh only in the third argument, which is true here.
		loadProductInfo("https://api.example/product/storeProductList.do", false,true,"1","",false,loadStatus);
	}

	/**
	 * 读取完成
	 */
	@Override
	public void finishLoading(BasicAllResponseInfo<BigInfo> info, boolean isSearch) {
		// Search results replace li_product_search, while normal results are appended to
		// li_product; the adapter is built on the first result and afterwards just given the
		// current list.
		this.isSearch = isSearch;
		if (isSearch) {
			li_product_search.clear();
			if (info.obj != null&& info.obj.list != null&& info.obj.list.size() > 0) {
				li_product_search.addAll(info.obj.list);
			}
			if (productAdapter == null) {
				productAdapter = new ProductManageAdapter(activity,li_product_search,0);
				productAdapter.setListener(this);
				xlv_content.setAdapter(productAdapter);
			} else {
				productAdapter.addList(li_product_search);
				productAdapter.notifyDataSetChanged();
			}
		} else {
			if (info.obj != null && info.obj.list != null && info.obj.list.size() > 0) {
				li_product.addAll(info.obj.list);
			}
			if (productAdapter == null) {
				productAdapter = new ProductManageAdapter(activity, li_product,0);
				productAdapter.setListener(this);
				xlv_content.setAdapter(productAdapter);
			} else {
				productAdapter.addList(li_product);
				productAdapter.notifyDataSetChanged();
			}
		}
		isView(isSearch);
	}

	/**
	 * 列表显示状态
	 */
	private void isView(boolean isSearch) {
		// Shows the empty prompt with a search message or a no-products message when the shown
		// list is empty; the failure view is hidden in every case.
		if (isSearch) {
			if (li_product_search.size() <= 0) {
				mFailure.setVisibility(View.GONE);
				load_prompt.setText("你可能还未添加该商品哦!");
				mView.setVisibility(View.VISIBLE);

			} else {
				mFailure.setVisibility(View.GONE);
				mView.setVisibility(View.GONE);
			}

		} else {
			if (li_product.size() <= 0) {
				mFailure.setVisibility(View.GONE);
				load_prompt.setText("你还没有添加任何商品!");
				mView.setVisibility(View.VISIBLE);
			} else {
				mFailure.setVisibility(View.GONE);
				mView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 读取失败
	 */
	@Override
	public void failLoading() {
		// The failure view shows only when nothing has loaded yet; otherwise the existing list
		// stays visible.
		if (li_product.size() <= 0) {
			mFailure.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.GONE);
			mFailure.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every resume; after a return from the detail screen, it also copies the
		// edited fields from the static AddProductImageFragment.mDetails into the li_product
		// entries with the same supplyProductId.
		this.onRefreshData();
		if(isDetails){
			isDetails = false;
			ProductDetails mDetails = AddProductImageFragment.mDetails;
			if(mDetails != null){
				for (ProductManageInfo productManageInfo : li_product) {
					if(productManageInfo.supplyProductId.equals(mDetails.supplyProductId)){
						productManageInfo.levelName   = mDetails.levelName;
						productManageInfo.price       = mDetails.price;
						productManageInfo.unitWeight  = mDetails.unitWeight;
						productManageInfo.stock       = mDetails.stock;
						productManageInfo.localityName= mDetails.localityName;
						productManageInfo.saleUnitName= mDetails.saleUnitName;
						// The image is copied only when the new value is non-empty and not
						// "_,_,_".
						if(!TextUtils.isEmpty(mDetails.productImg)&&!mDetails.productImg.equals("_,_,_")){
							productManageInfo.productImg  = mDetails.productImg;
						}
						productManageInfo.packName    = mDetails.packName;
						productManageInfo.brandName   = mDetails.brandName;
					}
				}
			}
			productAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from page zero only when request 300 returns RESULT_OK with the callback extra
		// set.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 300) {
				boolean callback = data.getBooleanExtra("callback", false);
				if (callback) {
					xlv_content.setPullLoadEnable(false);
					currentPage = 0;
					loadProductInfo("https://api.example/product/storeProductList.do",false,false,"1","",false,loadStatus);					
				}
			}
		}
	}
	/**
	 * Handler given to the abnormal stock prompt. Case 1 clears isSure so that the rerun of
	 * setStatus lets zero stock through and sets status "0"; case 2 rereads isNewStock before the
	 * rerun.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				/*
				 * 异常库存提示 
				 */
				isSure = false;
				setStatus();
			break;
			case 2:
				isNewStock = Tool.getStringFromSharedPreferences(getActivity(),"isNewStock", "false");
				setStatus();
			break;
			default:
				break;
			}
		};
	};
	/**
	 * Sets isValue whatever value is passed, so the range dialog can show on this toggle and later
	 * ones; isSure is reset only after the rerun, and only when value is false.
	 */
	public void onEditListen(boolean value) {
		isValue = true;
		setStatus();
		if(!value){
		isSure  = true;
		}
	}
}
