/*
 * Shows a store's product list with search, opens a detail editor for a tapped product, and runs a
 * batch edit mode whose exit uploads the changes. setStatus is the hub: it switches the adapter
 * into edit mode, or on the way out checks the selected items' prices against per-unit bounds and
 * their stock before calling uploadEditProductInfo. A successful upload resets the edit fields and
 * reloads the list through onRefreshData; a failed one restores the stock and status values the
 * upload had overwritten. The isValue, isSure and isNewStock flags decide which confirmation
 * dialogs interrupt that path. mHandler receives the abnormal-stock dialog's answers and calls
 * setStatus again.
 */
package com.daltalia.fragment.product;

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

public class NormalAllProductFragment extends BaseProductManageFragment {
	/**
	 * Parent told through onEditCallBack each time edit mode is entered or left; set only by the
	 * two-argument constructor.
	 */
	private NormalBaseProductManageFragment normalBaseProductManageFragment;
	/**
	 * Passed as the last argument to every loadProductInfo call, so all loads here use the same
	 * status.
	 */
	private String loadStatus;
    /**
     * Result of flipping the adapter's edit state in setStatus; true means edit mode was just
     * entered.
     */
    public boolean status;
    /**
     * Set by onEditListen; together with an out-of-range price it makes setStatus open the price
     * dialog instead of saving.
     */
    public boolean isValue;
    /**
     * While true, a save that leaves an on-sale item at zero or less stock stops at the
     * abnormal-stock prompt; mHandler message 1 sets it false so the retry goes through.
     */
    private boolean isSure = true;
    /**
     * Preference string; only the exact value "false" enables the stock prompt. Read when data
     * loads and again on mHandler message 2.
     */
    private String isNewStock;
    public ProductManageAdapter productAdapter;
    /**
     * Marks that a detail screen was opened from the list, so the next onResume copies its edits
     * back into li_product.
     */
    private boolean isDetails = false;
    public NormalAllProductFragment() {
	}

	public NormalAllProductFragment(
			NormalBaseProductManageFragment normalBaseProductManageFragment,
			String loadStatus) {
		this.normalBaseProductManageFragment = normalBaseProductManageFragment;
		this.loadStatus = loadStatus;
	}

 

    @Override
	public void loadData(Bundle savedInstanceState, View... view) {
		super.loadData(savedInstanceState, view);
		// Defaults to "false" when the preference is absent, which keeps the stock prompt on.
		isNewStock = Tool.getStringFromSharedPreferences(getActivity(),
				"isNewStock", "false");
		// Any touch on the main view leaves search mode and puts the full list back; returning
		// false lets the touch still reach the views underneath.
		mainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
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
					// The list index is position minus one, so tapping position 1 opens element 0
					// of whichever list is currently shown.
					if (isSearch) {
						productManageInfo = li_product_search.get(position - 1);
					} else {
						productManageInfo = li_product.get(position - 1);
					}
					if (productManageInfo != null) {
						Intent intent = new Intent(getActivity(),
								AddProductImageActivity.class);
						intent.putExtra("prodid",
								productManageInfo.supplyProductId);
						intent.putExtra("isspec", 0);
						intent.putExtra("isAdd", false);

						isDetails = true;
						// Request code 300 is the one onActivityResult checks before reloading.
						getActivity().startActivityForResult(intent, 300);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		try {

			// The retry view reissues exactly the initial load made just below.
			mFailure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadProductInfo(
							"https://api.example/product/storeProductList.do", true, false,
							"1", "", false, loadStatus);
				}
			});
			loadProductInfo("https://api.example/product/storeProductList.do", true, false,
					"1", "", false, loadStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while li_product is null; blank text only shows a prompt, otherwise the query
	 * loads with the search flag set and finishLoading puts results in li_product_search.
	 */
	public void searchProduct(String product) {
		if (li_product != null) {
			if (product.equals("")) {
				ToastUtil.shortToast(getActivity(), "请输入需要搜索的菜名");
			} else {
				loadProductInfo("https://api.example/product/storeProductList.do", true,
						false, "1", product, true, loadStatus);
			}
		}
	}

	private boolean isSearch = false;

	/**
	 * Used by the touch listener to leave search mode: shows the full list again and turns off
	 * pull-to-load-more; exceptions, such as those when productAdapter does not exist yet, are
	 * printed and ignored.
	 */
	private void restore() {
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
	 * Toggles edit mode, but only for a store whose status is "1". While edit mode is on, the
	 * checks run in order and any of them can return early, leaving edit mode on: unit check,
	 * price-bound pass, dialog for edited items, stock sum and zero-price check. Only after all of
	 * them pass is the mode flipped and, on leaving, the upload started.
	 */
	public void setStatus() {
		if (productAdapter != null)
			productAdapter.notifyDataSetChanged();
		UserStoreInfo mUserStoreInfo = MyApp.getInstance().storeInfo;
		if (mUserStoreInfo != null && "1".equals(mUserStoreInfo.status)) {
			// Goes to the inherited handler, not to mHandler.
			handler.sendEmptyMessage(0);

			if (li_product != null && li_product.size() > 0) {
				if (productAdapter != null) {
					if (productAdapter.getStatus()) {

						// The first selected item with isUnit false gets its flag cleared and ends
						// the method without toggling.
						for (ProductManageInfo productInfo : getSelectInfo()) {
							if (!productInfo.isUnit) {
								productInfo.isReferenceValue = false;
								productAdapter.notifyDataSetChanged();
								return;
							}
						}

						List<ProductManageInfo> li_productInfo = getSelectInfo();
						for (ProductManageInfo productInfo : li_productInfo) {
							if ("1".equals(productInfo.status)) {
								String saleUnitName = productInfo.saleUnitName;
								// Only items not already flagged are recomputed in this pass, so
								// an existing flag survives it.
								if (!productInfo.isReferenceValue) {
									// Per-piece items are out of range below pieceBottomPrice
									// (bottom 10, price 8 gives true; price 12 gives false);
									// per-catty items are out of range above cattyTopPrice (top 5,
									// price 6 gives true). Items with any other unit keep their
									// flag.
									if (saleUnitName.equals("件")) {
										String pieceBottomPrice = productInfo.pieceBottomPrice;
										String priceStr = MyTextUtils
												.getStringZero(productInfo.price);
										double pieceBottomPriceInt = Double
												.parseDouble(pieceBottomPrice);
										double priceInt = Double
												.parseDouble(priceStr);
										if (priceInt < pieceBottomPriceInt) {
											productInfo.isReferenceValue = true;
										} else {
											productInfo.isReferenceValue = false;
										}

									} else if (saleUnitName.equals("斤")) {
										String cattyTopPrice = productInfo.cattyTopPrice;
										String priceStr = MyTextUtils
												.getStringZero(productInfo.price);
										double cattyTopPriceInt = Double
												.parseDouble(cattyTopPrice);
										double priceInt = Double
												.parseDouble(priceStr);
										if (priceInt > cattyTopPriceInt) {
											productInfo.isReferenceValue = true;
										} else {
											productInfo.isReferenceValue = false;
										}

									}
								}
							}
						}

						// Second pass over the adapter's edited items; it recomputes every flag
						// regardless of the existing flag or the status.
						List<ProductManageInfo> editList = productAdapter
								.getEditedList();
						productAdapter.notifyDataSetChanged();
						for (ProductManageInfo productInfo : editList) {
							String saleUnitName = productInfo.saleUnitName;
							if (saleUnitName.equals("件")) {
								String pieceBottomPrice = productInfo.pieceBottomPrice;
								String priceStr = MyTextUtils
										.getStringZero(productInfo.price);
								double pieceBottomPriceInt = Double
										.parseDouble(pieceBottomPrice);
								double priceInt = Double.parseDouble(priceStr);
								if (priceInt < pieceBottomPriceInt) {
									productInfo.isReferenceValue = true;
								} else {
									productInfo.isReferenceValue = false;
								}

							} else if (saleUnitName.equals("斤")) {
								String cattyTopPrice = productInfo.cattyTopPrice;
								String priceStr = MyTextUtils
										.getStringZero(productInfo.price);
								double cattyTopPriceInt = Double
										.parseDouble(cattyTopPrice);
								double priceInt = Double.parseDouble(priceStr);
								if (priceInt > cattyTopPriceInt) {
									productInfo.isReferenceValue = true;
								} else {
									productInfo.isReferenceValue = false;
								}

							}

							// An out-of-range on-sale item, once isValue is set, opens the price
							// dialog with the selected list and stops here.
							if (productInfo.isReferenceValue && isValue
									&& "1".equals(productInfo.status)) {
								productAdapter.getTopTip();
								productAdapter.notifyDataSetChanged();
								DialogManager.edit_pound_normal(getActivity(),
										li_productInfo, this, productAdapter,
										xlv_content);
								return;
							}
						}
						// stockVariable is the sum of addend and reduction (5 and -2 give "3"); it
						// is filled in item by item until an on-sale item with price 0 or less
						// stops the method.
						for (ProductManageInfo productInfo : li_productInfo) {
							int stockAddendInt = Integer.parseInt(MyTextUtils
									.getStringZero(productInfo.stockAddend));
							int stockReductionInt = Integer.parseInt(MyTextUtils
									.getStringZero(productInfo.stockReduction));
							int stockVarintInt = stockAddendInt
									+ stockReductionInt;
							productInfo.stockVariable = String
									.valueOf(stockVarintInt);
							if ("1".equals(productInfo.status)) {
								if (Double.parseDouble(MyTextUtils
										.getStringZero(productInfo.price)) <= 0) {
									if (isAdded())
										showMessage(getString(R.string.product_price_not_empty));
									return;
								}
							}
						}
					}

					// The adapter's current state is inverted: true enters edit mode at once,
					// false means a save is wanted.
					status = !productAdapter.getStatus();// 取反
					if (status) {
						productAdapter.setStatus(status);
						normalBaseProductManageFragment
								.onEditCallBack(status);
						xlv_content.setPullRefreshEnable(false);
					} else {
						// Leaving edit mode with type "1": the adapter and parent are switched
						// back only inside uploadEditProductInfo, so a blocked or failed upload
						// keeps edit mode on, though pull-to-refresh is re-enabled here.
						uploadEditProductInfo(
								"https://api.example/product/editStoreProductBatch.do",
								"1", status);
						xlv_content.setPullRefreshEnable(true);
					}
				}
			} else {
				// Shown when the list is null or empty.
				ToastUtil.shortToast(getActivity(), "暂无商品可编辑!");
			}

		} else {
			// Stores whose status is not "1" get the review dialog instead of edit mode.
			DialogManager.showReview(getActivity(), false);
		}

	}

	/**
	 * isValue is set before setStatus runs; isSure is reset to true only after a call with status
	 * false.
	 */
	public void onEditListen(boolean status) {
		isValue = true;
		setStatus();
		if (!status) {
			isSure = true;
		}
	}

	@Override
	public void uploadEditProductInfo(String url, String type, boolean status) {
		final List<ProductManageInfo> li_selectInfo = getSelectInfo();
		// No selected items: edit mode is left with no request.
		if (li_selectInfo.size() == 0) {
			productAdapter.setStatus(status);
			normalBaseProductManageFragment.onEditCallBack(status);

		} else {
			UserStoreInfo mUserStoreInfo = MyApp.getInstance().storeInfo;
			if (mUserStoreInfo == null) {
				if (isAdded())
					showMessage(getString(R.string.request_failure));
				dismissMyDialog();
			} else {
				// Pre-check before anything is changed: stock plus stockVariable at zero or below
				// (stock "2", variable "-3" gives -1) on an on-sale item shows the prompt and
				// aborts. stockVariable is parsed directly, so setStatus must have filled it
				// first.
				for (ProductManageInfo productInfo : li_selectInfo) {
					int stockCheck = Integer.parseInt(MyTextUtils
							.getStringZero(productInfo.stock))
							+ Integer.parseInt(productInfo.stockVariable);
					if (stockCheck <= 0 && isNewStock.equals("false")
							&& "1".equals(productInfo.status) && isSure == true) {
						DialogManager.abnormalStockPrompt(getActivity(), mHandler);
						return;
					}
				}
				// Snapshots of stock and status, taken because the loop below overwrites both on
				// the items themselves before the request is sent.
				final String[] oldStock = new String[li_selectInfo.size()];
				final String[] oldStatus = new String[li_selectInfo.size()];
				int index = 0;
				for (ProductManageInfo productInfo : li_selectInfo) {
					oldStock[index] = productInfo.stock;
					oldStatus[index] = productInfo.status;
					index++;
					int stockInt = Integer.parseInt(MyTextUtils
							.getStringZero(productInfo.stock));
					int stockVariableInt = Integer
							.parseInt(productInfo.stockVariable);
					int stock = stockInt + stockVariableInt;
					// Negative results are clamped: stock 3 with variable -5 gives 0, and once the
					// prompt no longer applies the item's status becomes "0".
					if (stock <= 0) {
						stock = 0;
						if (isNewStock.equals("false")
								&& "1".equals(productInfo.status)
								&& isSure == true) {
							DialogManager.abnormalStockPrompt(
									getActivity(), mHandler);
							return;
						} else {
							productInfo.status = "0";
						}
					}
					productInfo.stock = stock + "";
				}
				showLoadingDialog();
				AjaxParams ajaxParams = new AjaxParams();
				ajaxParams.put("supplyStoreId",
						MyApp.getInstance().storeInfo.supplyStoreId);
				ajaxParams.put("type", type);
				// The list is serialised after the loop, so the request carries the new stock and
				// status values.
				ajaxParams.put("list",
						ResolveJsonHelper.ObjectToJson(li_selectInfo));
				ajaxParams.put("break", "0");
				FinalHttp fh = new FinalHttp();
				fh.addHeader("Authorization",
						"Bearer " + MyApp.getInstance().token.trim());
				fh.post(url, ajaxParams, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Puts back the stock and status values saved before the request.
						restoreStock(li_selectInfo, oldStock, oldStatus, oldStock.length);
						if (isAdded())
							showMessage(getString(R.string.request_failure));
						dismissMyDialog();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							Gson mGson = new Gson();
							Type type = new TypeToken<BasicAllResponseInfo<String>>() {
							}.getType();
							BasicAllResponseInfo<String> mBasicAllResponseInfo = mGson
									.fromJson(t, type);
							if (mBasicAllResponseInfo.success) {
								// Success clears the edit fields and flags of every entry in
								// map_selectProduct, empties the map, leaves edit mode and reloads
								// from page 0.
								for (Map.Entry<String, ProductManageInfo> entry : map_selectProduct
										.entrySet()) {
									ProductManageInfo productInfo = entry
											.getValue();
									productInfo.stockVariable = "0";
									productInfo.stockAddend = "0";
									productInfo.stockReduction = "0";
									productInfo.isReferenceValue = false;
								}
								map_selectProduct.clear();
								productAdapter.setStatus(status);
								normalBaseProductManageFragment
										.onEditCallBack(status);
								onRefreshData();// 上传成功重新走一遍数据
							} else {
								restoreStock(li_selectInfo, oldStock, oldStatus, oldStock.length);
								AppErrorCodeUtils.errorCode(getActivity(),
										mBasicAllResponseInfo.code,
										mBasicAllResponseInfo.msg);
							}
							// The server message is shown on success and on error alike.
							if (isAdded())
								showMessage(mBasicAllResponseInfo.msg);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs even when parsing the response throws, so the loading dialog
							// never stays up.
							dismissMyDialog();
						}
					}
				});

			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefreshData() {
		// Back to page 0 with search mode off, using the same arguments as the initial load except
		// that the second one is false.
		xlv_content.setPullLoadEnable(false);
		currentPage = 0;
		isSearch = false;
		loadProductInfo("https://api.example/product/storeProductList.do", false, false,
				"1", "", false, loadStatus);
	}

	@Override
	public void onLoadMoreData() {
		// Differs from onRefreshData only in the third argument, and it keeps currentPage and the
		// search flag.
		loadProductInfo("https://api.example/product/storeProductList.do", false, true,
				"1", "", false, loadStatus);
	}

	@Override
	public void finishLoading(
			BasicAllResponseInfo<BigInfo> mBasicAllResponseInfo, boolean ISSEARCH) {
		// Search results replace li_product_search; normal results are appended to li_product, so
		// pages accumulate.
		isSearch = ISSEARCH;
		if (isSearch) {
			li_product_search.clear();
			if (mBasicAllResponseInfo.obj != null
					&& mBasicAllResponseInfo.obj.list != null
					&& mBasicAllResponseInfo.obj.list.size() > 0) {
				li_product_search.addAll(mBasicAllResponseInfo.obj.list);
			}
			// The adapter is created on the first result with whichever list came back; later
			// results are handed to it through addList.
			if (productAdapter == null) {
				productAdapter = new ProductManageAdapter(activity,
						li_product_search, 0);
				productAdapter.setListener(this);
				xlv_content.setAdapter(productAdapter);
			} else {
				productAdapter.addList(li_product_search);
				productAdapter.notifyDataSetChanged();
			}
		} else {
			if (mBasicAllResponseInfo.obj != null
					&& mBasicAllResponseInfo.obj.list != null
					&& mBasicAllResponseInfo.obj.list.size() > 0) {
				li_product.addAll(mBasicAllResponseInfo.obj.list);
			}

			if (productAdapter == null) {
				productAdapter = new ProductManageAdapter(activity, li_product,
						0);
				productAdapter.setListener(this);
				xlv_content.setAdapter(productAdapter);
			} else {
				productAdapter.addList(li_product);
				productAdapter.notifyDataSetChanged();
			}
		}
		isView(ISSEARCH);

	}

	/***
	 * 添加数据完成，在判断是否显示
	 */
	private void isView(boolean ISSEARCH) {
		if (ISSEARCH) {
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

	@Override
	public void failLoading() {
		// The failure view appears only when nothing has been loaded; otherwise the existing list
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
		// Every resume reloads the list. When returning from the detail screen, the fields saved
		// in AddProductImageFragment.mDetails are also copied at once into each item with the same
		// supplyProductId.
		onRefreshData();
		if (isDetails) {
			isDetails = false;
			ProductDetails productDetails = AddProductImageFragment.mDetails;
			if (productDetails != null) {
				for (ProductManageInfo productInfo : li_product) {
					if (productInfo.supplyProductId
							.equals(productDetails.supplyProductId)) {
						productInfo.levelName = productDetails.levelName;
						productInfo.price = productDetails.price; // 价格
						productInfo.unitWeight = productDetails.unitWeight;
						productInfo.stock = productDetails.stock; // 库存
						productInfo.localityName = productDetails.localityName;// 产地
						productInfo.saleUnitName = productDetails.saleUnitName; // 售卖规格
						// The image is copied only when it is non-empty and not exactly "_,_,_".
						if (!TextUtils.isEmpty(productDetails.productImg)
								&& !productDetails.productImg.equals("_,_,_")) {
							productInfo.productImg = productDetails.productImg;
						}
						productInfo.packName = productDetails.packName;
						productInfo.brandName = productDetails.brandName;
					}
				}
			}
			productAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == activity.RESULT_OK) {
			// Only request 300 with a true callback extra reloads from page 0; other results
			// change nothing.
			if (requestCode == 300) {
				boolean callback = data.getBooleanExtra("callback", false);// 是否发起请求
				if (callback) {
					xlv_content.setPullLoadEnable(false);
					currentPage = 0;
					loadProductInfo("https://api.example/product/storeProductList.do",
							false, false, "1", "", false,
							loadStatus);
				}
			}
		}
	}

	/**
	 * Product tapped most recently in the list.
	 */
	ProductManageInfo productManageInfo;
	/**
	 * Receives the abnormal-stock prompt's answers. 1 sets isSure false and retries setStatus, so
	 * zero-stock items are saved with status "0"; 2 reads the isNewStock preference again before
	 * retrying.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 库存异常提示确定
				isSure = false;
				setStatus();
				break;
			case 2:
				isNewStock = Tool.getStringFromSharedPreferences(getActivity(),
						"isNewStock", "false");
				setStatus();
				break;

			}
		}
	};

}
