/*
 * Shows a store's products for one load status in a pull-to-refresh list, with keyword search, a
 * tap-through to a product editor, and batch editing of price and stock. loadData wires the
 * listeners and starts the first load, and finishLoading puts the results into either the main
 * list or the search list before choosing the empty-state view. setStatus switches edit mode; when
 * leaving it, the selected items' prices and stock are checked before uploadEditProductInfo posts
 * the batch. Dialog results come back through mHandler or onEditListen, which adjust isSure,
 * isNewStock or isValue and then call setStatus again.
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
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 上架商品
 */
public class NormalPutawayProductFragment extends BaseProductManageFragment {

	/**
	 * Parent fragment that is told through onEditCallBack whenever edit mode is turned on or off.
	 */
	private NormalBaseProductManageFragment normalBaseProductManageFragment;
	/**
	 * Passed unchanged as the last argument of every loadProductInfo call, so all pages and
	 * searches use the same status filter.
	 */
	private String loadStatus;// 加载的状态

	public NormalPutawayProductFragment() {

	}

	/**
	 * The no-argument constructor leaves both fields null, so this constructor is the one that
	 * supports the edit callbacks.
	 */
	public NormalPutawayProductFragment(NormalBaseProductManageFragment normalBaseProductManageFragment, String loadStatus) {
		this.normalBaseProductManageFragment = normalBaseProductManageFragment;
		this.loadStatus = loadStatus;
	}

	/**
	 * While true, a listed item whose stock would drop to zero or below opens the abnormal-stock
	 * prompt. mHandler case 1 clears it so the retried upload can go through, and
	 * onEditListen(false) sets it back.
	 */
	private boolean isSure = true;

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		super.loadData(savedInstanceState, view);
		// Kept as the string from preferences and compared with "false", so any other stored value
		// skips the abnormal-stock prompt.
		isNewStock = Tool.getStringFromSharedPreferences(getActivity(), "isNewStock", "false");
		// Any touch on the main view leaves search mode and rebinds the full list. Returning false
		// lets the touch carry on to the child views.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (isSearch) {
						// Positions are shifted down by one, so position 1 maps to index 0.
						// Position 0 gives index -1, and the catch below absorbs the resulting
						// exception.
						productManageInfo = li_product_search.get(position - 1);
					} else {
						productManageInfo = li_product.get(position - 1);
					}
					if (productManageInfo != null) {
						Intent intent = new Intent(getActivity(), AddProductImageActivity.class);
						intent.putExtra("prodid", productManageInfo.supplyProductId);
						intent.putExtra("isspec", 0);
						intent.putExtra("isAdd", false);
						// Tells onResume to copy the edited details back into the matching row
						// once the editor closes.
						isDetails = true;
						// Request code 300 is the one onActivityResult checks for.
						getActivity().startActivityForResult(intent, 300);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		});
		try {
			mFailure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The retry view asks again for the first page of the unfiltered list.
					loadProductInfo("https://api.example/product/storeProductList.do", true, false, "1", "", false, loadStatus);
				}
			});
			loadProductInfo("https://api.example/product/storeProductList.do", true, false, "1", "", false, loadStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses which list the item click reads from and which empty-state text is shown.
	 */
	private boolean isSearch = false;

	/** 搜索商品 */
	public void searchProduct(String content) {
		if (li_product != null) {
			// An empty keyword only shows a toast. Nothing is searched until the main list exists.
			if (content.equals("")) {
				ToastUtil.shortToast(getActivity(), "请输入需要搜索的菜名");
			} else {
				loadProductInfo("https://api.example/product/storeProductList.do", true, false, "1", content, true, loadStatus);
			}
		}
	}

	/**
	 * Switches the adapter back to the full list and turns off load-more, because search results
	 * replaced what was shown.
	 */
	private void restore() {
		isSearch = false;
		isView(isSearch);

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

	private boolean status;

	/*** 编辑/完成*/
	public void setStatus() {

		if (productAdapter != null)
			productAdapter.notifyDataSetChanged();

		// Editing is allowed only when the store's status is "1"; otherwise the review dialog
		// opens and edit mode is left as it was.
		UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;

		// 商铺未通过审核
		if (null == storeInfo || !"1".equals(storeInfo.status)) {
			DialogManager.showReview(getActivity(), false);
			return;
		}
		// 编辑状态
		handler.sendEmptyMessage(0);
		// 判断是否有商品信息
		if (null != li_product && li_product.size() > 0) {

			if (null != productAdapter) {

				// 表明是编辑状态
				if (productAdapter.getStatus()) {
					// If any selected item has isUnit false, its reference flag is cleared and the
					// whole toggle stops, so edit mode stays on.
					for (ProductManageInfo info : getSelectInfo()) {
						// 选中商品中有 isUnit 为 false 的，重置参考价标记后返回
						if (!info.isUnit) {
							info.isReferenceValue = false;
							productAdapter.notifyDataSetChanged();
							return;
						}
					}
					// For listed items not yet flagged, the flag is worked out again. A "件" item
					// is flagged when its price is below pieceBottomPrice, for example price 8
					// against floor 10. A "斤" item is flagged when its price is above
					// cattyTopPrice. Items with any other unit are not touched.
					List<ProductManageInfo> selectInfo = getSelectInfo();
					System.out.println("selectInfo====1" + selectInfo.toString());
					for (ProductManageInfo info : selectInfo) {
						// 判断商品的 是否是上架状态
						if ("1".equals(info.status)) {
							// 是否是按件
							String saleUnitName = info.saleUnitName;
							// 不是则判断是否是参考价
							if (!info.isReferenceValue) {
								// 判断是否是按件
								if (saleUnitName.equals("件")) {
									// 不是参考价 判断件的价格是否小于底价
									String pieceBottomPrice = info.pieceBottomPrice;
									String price = MyTextUtils.getStringZero(info.price);
									double pieceBottomPriceInt = Double.parseDouble(pieceBottomPrice);
									double priceInt = Double.parseDouble(price);
									if (priceInt < pieceBottomPriceInt) {
										info.isReferenceValue = true;
									}else{
										info.isReferenceValue = false;
									}
								} else if (saleUnitName.equals("斤")) {
									// 不是参考价 判断斤的价格是否大于顶价
									String cattyTopPrice = info.cattyTopPrice;
									String price = MyTextUtils.getStringZero(info.price);
									double cattyTopPriceInt = Double.parseDouble(cattyTopPrice);
									double priceInt = Double.parseDouble(price);

									if (priceInt > cattyTopPriceInt) {
										info.isReferenceValue = true;
									}else{
										info.isReferenceValue = false;
									}
								}
							}
						}
					}

					// Edited items are checked again whatever their earlier flag was, so a price
					// that has been corrected clears the flag.
					List<ProductManageInfo> editedList = productAdapter.getEditedList();

					productAdapter.notifyDataSetChanged();

					for (ProductManageInfo productManageInfo : editedList) {
						String saleUnitName = productManageInfo.saleUnitName;
						if (saleUnitName.equals("件")) {
							// 判断件的价格是否小于底价
							String pieceBottomPrice = productManageInfo.pieceBottomPrice;
							String price = MyTextUtils.getStringZero(productManageInfo.price);
							double pieceBottomPriceInt = Double.parseDouble(pieceBottomPrice);
							double priceInt = Double.parseDouble(price);
							if (priceInt < pieceBottomPriceInt) {
								productManageInfo.isReferenceValue = true;
							}else{
								productManageInfo.isReferenceValue = false;
							}
						} else if (saleUnitName.equals("斤")) {
							// 判断斤的价格是否大于顶价
							String cattyTopPrice = productManageInfo.cattyTopPrice;
							String price = MyTextUtils.getStringZero(productManageInfo.price);
							double cattyTopPriceInt = Double.parseDouble(cattyTopPrice);
							double priceInt = Double.parseDouble(price);
							if (priceInt > cattyTopPriceInt) {
								productManageInfo.isReferenceValue = true;
							}else{
								productManageInfo.isReferenceValue = false;
							}
						}
						// 如果有商品是价格真有问题 并且商品状态是上架
						if (productManageInfo.isReferenceValue && isValue && "1".equals(productManageInfo.status)) {
							// A flagged listed item stops the save only once isValue is true. The
							// price dialog is shown and the method returns while still in edit
							// mode.
							productAdapter.getTopTip();
							productAdapter.notifyDataSetChanged();
							// 显示dialog
							DialogManager.edit_pound_putaway(getActivity(), selectInfo, this,productAdapter, xlv_content);
							return;
						}
					}

					for (ProductManageInfo info : selectInfo) {
						// 库存变化量 = 增加量 + 减少量
						int stockAddendInt = Integer.parseInt(MyTextUtils.getStringZero(info.stockAddend));
						int stockReductionInt = Integer.parseInt(MyTextUtils.getStringZero(info.stockReduction));
						// The net stock change is the sum of the two deltas, for example "5" and
						// "-3" give "2". uploadEditProductInfo parses this field directly, so this
						// loop has to run before an upload.
						info.stockVariable = String.valueOf(stockAddendInt + stockReductionInt);
						// 判断商品的 是否是上架状态
						if ("1".equals(info.status)) {
							// 判断价格不为0
							if (Double.parseDouble(MyTextUtils.getStringZero(info.price)) <= 0) {
								// A listed item priced at zero or less cancels the save and shows
								// a message.
								if (isAdded()) {
									showMessage(getString(R.string.product_price_not_empty));
								}
								return;
							}
						}
					}

					// 上传
					System.out.println("======selectInfo====" + selectInfo);
				}
				// Turning edit mode on only flips the adapter and turns off pull-to-refresh.
				// Turning it off posts the edits with type "1" and turns pull-to-refresh back on.
				status = !productAdapter.getStatus();
				if (status) {
					productAdapter.setStatus(status);
					normalBaseProductManageFragment.onEditCallBack(status);
					xlv_content.setPullRefreshEnable(false);
				} else {
					uploadEditProductInfo("https://api.example/product/editStoreProductBatch.do", "1", status);
					xlv_content.setPullRefreshEnable(true);
				}
			}
		} else {
			// 没有商品可编辑
			ToastUtil.shortToast(getActivity(), "暂无商品可编辑!");
		}
	}

	/**
	 * 设置编辑后的商品信息
	 */
	@Override
	public void uploadEditProductInfo(String url, final String type, final boolean status) {
		// With nothing selected there is nothing to post, so only edit mode is switched.
		final List<ProductManageInfo> li_selectInfo = getSelectInfo();
		if (li_selectInfo.size() == 0) {
			productAdapter.setStatus(status);
			normalBaseProductManageFragment.onEditCallBack(status);
		} else {
			final UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
			if (null != storeInfo) {
				for (ProductManageInfo info : li_selectInfo) {
					// This first pass runs before any field changes, so returning to show the
					// prompt leaves every item as it was. For example, stock "3" with a change of
					// "-5" gives -2.
					int sum = Integer.parseInt(MyTextUtils.getStringZero(info.stock)) + Integer.parseInt(info.stockVariable);
					if (sum <= 0 && isNewStock.equals("false") && "1".equals(info.status) && isSure) {
						DialogManager.abnormalStockPrompt(getActivity(), mHandler);
						return;
					}
				}
				// Snapshots of stock and status let restoreStock undo the changes below if the
				// request fails or is rejected.
				final String[] oldStock = new String[li_selectInfo.size()];
				final String[] oldStatus = new String[li_selectInfo.size()];
				int index = 0;
				for (ProductManageInfo info : li_selectInfo) {
					oldStock[index] = info.stock;
					oldStatus[index] = info.status;
					index++;
					int sum = Integer.parseInt(MyTextUtils.getStringZero(info.stock)) + Integer.parseInt(info.stockVariable);
					// A sum of zero or less is set to 0. When the prompt does not apply, the
					// item's status is set to "0", so its stock is sent as 0 and it is no longer
					// listed.
					if (sum <= 0) {
						sum = 0;
						if (isNewStock.equals("false") && "1".equals(info.status) && isSure) {
							DialogManager.abnormalStockPrompt(getActivity(), mHandler);
							return;
						}
						info.status = "0";
					}
					info.stock = "" + sum;
				}
				showLoadingDialog();
				AjaxParams params = new AjaxParams();
				params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
				System.out.println("====商铺ID==" + MyApp.getInstance().storeInfo.supplyStoreId);
				params.put("type", type);
				// The list is serialised after the stock and status changes, so the server
				// receives the new values.
				params.put("list", ResolveJsonHelper.ObjectToJson(li_selectInfo));
				params.put("break", "0");
				FinalHttp fh = new FinalHttp();
				fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
				fh.post(url, params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On a transport failure the snapshots are written back, so the rows show
						// their earlier stock and status.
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
							final Type type = new TypeToken<BasicAllResponseInfo<String>>() {
							}.getType();

							final BasicAllResponseInfo<String> hadFavourite = gson.fromJson(t, type);
							final boolean success = hadFavourite.success;
							if (success) {
								// On success the pending deltas and reference flags of every
								// selected product are cleared, the selection is emptied, edit
								// mode is switched, and the list is reloaded.
								Set<Map.Entry<String, ProductManageInfo>> entrySet = map_selectProduct.entrySet();
								for (Map.Entry<String, ProductManageInfo> entry : entrySet) {
									ProductManageInfo productManageInfo = entry.getValue();
									productManageInfo.stockVariable = "0";
									productManageInfo.stockAddend = "0";
									productManageInfo.stockReduction = "0";
									productManageInfo.isReferenceValue = false;
								}
								map_selectProduct.clear();
								productAdapter.setStatus(status);
								normalBaseProductManageFragment.onEditCallBack(status);
								onRefreshData();
							} else {
								// A rejected batch is rolled back like a failure, and the server
								// code goes to the shared error handler. The server message is
								// shown in both cases.
								restoreStock(li_selectInfo, oldStock, oldStatus, oldStock.length);
								AppErrorCodeUtils.errorCode(getActivity(), hadFavourite.code, hadFavourite.msg);

							}
							if (isAdded()) {
								showMessage(hadFavourite.msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs even when parsing throws, so the loading dialog never stays
							// open.
							dismissMyDialog();
						}
					}
				});
			} else {
				// Without store info no request is made, and the generic failure message is shown.
				if (isAdded()) {
					showMessage(getString(R.string.request_failure));
				}
				dismissMyDialog();
			}
		}
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onRefreshData() {
		System.out.println("下拉刷新---------------");
		xlv_content.setPullLoadEnable(false);
		// Goes back to page 0 and leaves search mode before loading the first page again.
		currentPage = 0;
		isSearch = false;
		loadProductInfo("https://api.example/product/storeProductList.do", false, false, "1", "", false, loadStatus);
	}

	@Override
	public void onLoadMoreData() {
		// Asks for the next page of the unfiltered list, with the append flag set.
		loadProductInfo("https://api.example/product/storeProductList.do", false, true, "1", "", false, loadStatus);
	}

	@Override
	public void finishLoading(BasicAllResponseInfo<BigInfo> info, boolean isSearch) {

		// Search results replace the search list, while normal results are added to the end of
		// li_product.
		this.isSearch = isSearch;

		if (isSearch) {
			li_product_search.clear();
			if (null != info.obj) {
				if (null != info.obj.list && info.obj.list.size() > 0) {
					li_product_search.addAll(info.obj.list);
				}
			}
			// The adapter is created on the first result and bound to whichever list that result
			// filled.
			if (productAdapter == null) {
				productAdapter = new ProductManageAdapter(activity, li_product_search, 0);
				productAdapter.setListener(this);
				xlv_content.setAdapter(productAdapter);
			} else {
				productAdapter.addList(li_product_search);
				productAdapter.notifyDataSetChanged();
			}
		} else {
			if (null != info.obj) {
				if (null != info.obj.list && info.obj.list.size() > 0) {
					li_product.addAll(info.obj.list);
				}
			}
			if (productAdapter == null) {
				productAdapter = new ProductManageAdapter(activity, li_product, 0);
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
	 * Hides the retry view and shows the empty message only when the list in use has no items.
	 */
	private void isView(boolean isSearch) {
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

	@Override
	public void failLoading() {
		// The retry view appears only when no products are held. If rows are already shown they
		// stay on screen and both overlays are hidden.
		if (li_product.size() <= 0) {
			mFailure.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.GONE);
			mFailure.setVisibility(View.GONE);
		}
	}

	/**
	 * Set by onEditListen and never reset here, so once set, flagged prices always block the save.
	 */
	public boolean isValue;

	private String isNewStock;
	
	private boolean isDetails = false;

	/**
	 * Marks that the price dialog has been seen and tries the toggle again. Passing false turns
	 * the stock prompt back on afterwards.
	 */
	public void onEditListen(boolean ls) {
		isValue = true;
		setStatus();
		if (!ls) {
			isSure = true;
		}

	}
	
	ProductManageInfo productManageInfo;
	@Override
	public void onResume() {
		
		super.onResume();
		// Reloads every time the fragment resumes, then patches the row opened in the editor from
		// the static details without waiting for the reload.
		this.onRefreshData();
		if(isDetails){
			isDetails = false;
			ProductDetails mDetails = AddProductImageFragment.mDetails;
			if(mDetails!=null){
				for (ProductManageInfo prod : li_product) {
					if(prod.supplyProductId.equals(mDetails.supplyProductId)){
						prod.levelName = mDetails.levelName;
						prod.price = mDetails.price;
						prod.unitWeight = mDetails.unitWeight;
						prod.stock = mDetails.stock;
						prod.localityName = mDetails.localityName;
						prod.saleUnitName = mDetails.saleUnitName;
						// The image is kept unless the editor returned a non-empty value other
						// than the "_,_,_" placeholder.
						if(!TextUtils.isEmpty(mDetails.productImg)&&!mDetails.productImg.equals("_,_,_")){
							prod.productImg = mDetails.productImg;
						}
						prod.packName = mDetails.packName;
						prod.brandName = mDetails.brandName;
					}
				}
			}
			productAdapter.notifyDataSetChanged();
		}
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. The list reloads from page 0 only when the editor reports
		// changes through the "callback" extra.
		if(resultCode==-1 && requestCode == 300){
			Boolean callback = data.getBooleanExtra("callback", false);
			if(callback){
				xlv_content.setPullLoadEnable(false);
				currentPage = 0;
				loadProductInfo("https://api.example/product/storeProductList.do", false, false, "1", "", false, loadStatus);
			}
		}
	}

	/**
	 * Handles the abnormal-stock prompt's answers. Case 1 turns off the prompt and tries the
	 * toggle again; case 2 reads isNewStock from preferences again before retrying.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isSure = false;
				setStatus();
				break;
			case 2:
				isNewStock = Tool.getStringFromSharedPreferences(getActivity(), "isNewStock", "false");
				setStatus();
				break;

			default:
				break;
			}
		};
	};
}
