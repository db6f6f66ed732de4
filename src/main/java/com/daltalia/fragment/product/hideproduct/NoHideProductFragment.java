/*
 * Lists the store's products that are on sale and not hidden, lets the user tick some, and posts
 * the ticked ones to be hidden. loadHideInfo sends a paged query, and on success finishLoading
 * puts the returned list into either the main list or the search list and hands it to the shared
 * adapter. isView or failLoading then decides whether the empty prompt, the failure view or the
 * list is visible. The adapter reports ticks back through selectInfo, which fills
 * select_callback_li and enables the commit button; clicking it runs hideStoreProducts, whose
 * success calls onRefreshData to reload from page 0.
 */
package com.daltalia.fragment.product.hideproduct;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.product.HideProductApater;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.fragment.product.BaseProductManageFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.ProductManageInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.XListView;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class NoHideProductFragment extends BaseXListViewFragment implements
		View.OnClickListener, XListView.IXListViewListener, HideProductApater.SelectListener {

	public View mFailure;
	public View mView;
	public ImageView load_image;
	public TextView load_prompt;
	public CheckBox cb_hide_all;
	public TextView hide_summary;
	public TextView commit_hide;
	private Dialog dialog;
	/**
	 * Page number sent with the pending request; it is copied into currentPage only after a
	 * successful reply, so a failed load-more leaves the page counter unchanged.
	 */
	private int markPage = 0;
	/**
	 * Collects non-search results across pages: a refresh clears it before appending and a
	 * load-more appends. It is created in loadData, so it is null before that.
	 */
	private ArrayList<ProductManageInfo> li_hideproduct;
	private HideProductApater mHideProductApater;
	/**
	 * Holds only the latest search result, because each search clears it before filling it.
	 */
	public List<ProductManageInfo> li_hideproduct_search = new ArrayList<ProductManageInfo>();// 搜索
	/**
	 * Rebuilt on every selection callback from the adapter; hideStoreProducts joins the ids of
	 * these products into its request.
	 */
	private List<ProductManageInfo> select_callback_li = new ArrayList<ProductManageInfo>();// 已经勾选的商品


	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		// 绑定xml文件
		return inflater.inflate(R.layout.fragment_nohide_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		// The list and views must be set up before the first load, since finishLoading, isView and
		// failLoading all use them.
		li_hideproduct = new ArrayList<ProductManageInfo>();
		mView = findView(R.id.prompt);
		mFailure = findView(R.id.failure);
		load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
		load_image = (ImageView) mView.findViewById(R.id.load_image);
		load_image.setImageDrawable(getActivity().getResources().getDrawable(
				R.drawable.icon_state_search));
		cb_hide_all = (CheckBox) findView(R.id.cb_hide_all);
		hide_summary = (TextView) findView(R.id.hide_summary);
		commit_hide = (TextView) findView(R.id.commit_hide);
		cb_hide_all
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// Until the first reply has built the adapter there is nothing to redraw,
						// so the change is ignored.
						if (mHideProductApater == null) {
							return;
						}
						// Select-all sets the checked flag on every item of the main list, not the
						// search list, and hands that list back to the adapter through addList.
						if (isChecked) {
							for (int i = 0; i < li_hideproduct.size(); i++) {
								li_hideproduct.get(i).checked = true;
							}
							mHideProductApater.addList(li_hideproduct);
						} else {
							for (int i = 0; i < li_hideproduct.size(); i++) {
								li_hideproduct.get(i).checked = false;
							}
							mHideProductApater.addList(li_hideproduct);
						}
					}
				});
		commit_hide.setOnClickListener(this);
		// First load shows the loading dialog, asks for currentPage with an empty name, and is not
		// a search.
		loadHideInfo(true, false,"",false);
	}

	/**
	 * 根据查询条件查询商品，不包括已隐藏的，只包括在售的
	 *
	 * @param isNeedLoading
	 * @param isLoadMore
	 * @param name
	 *            模糊匹配 商品名字和SKU
	 */
	public void loadHideInfo(boolean isNeedLoading, final boolean isLoadMore,
							 String name, final boolean isSearch) {
		try {
			UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
			// Only a store whose status is the string 1 may query; otherwise the review dialog is
			// shown and finishLoading gets an empty response, so nothing is added and the prompt
			// or list is chosen from what is already loaded.
			if (storeInfo==null||!"1".equals(storeInfo.status)) {
				DialogManager.showReview(getActivity(), false);
				BasicAllResponseInfo<BaseProductManageFragment.BigInfo> info = new BasicAllResponseInfo<BaseProductManageFragment.BigInfo>();
				finishLoading(info, false);
				return;
			}

			if (isNeedLoading) {
				dialog = DialogManager.getBufferDialog(getActivity(), getActivity().getString(R.string.request_loading));
				dialog.show();
			}
			// Load-more asks for the next page, for example currentPage 2 gives markPage 3; other
			// loads resend currentPage, which onRefreshData has set to 0.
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
			params.put("supplyStoreId", app.storeInfo.supplyStoreId);// 门店id
			// A search always asks for page 0, whatever markPage holds.
			if (isSearch) {
				params.put("page", "0");
			} else {
				params.put("page", markPage + "");
			}
			params.put("name", name);//商品名字和SKU模糊匹配
			params.put("hide", "0");//是否隐藏0正常,1隐藏
			params.put("status", "0");//查询状态为1禁售，0在售
			FinalHttp fh = new FinalHttp();
			// 添加头部数据
			fh.addHeader("Authorization", "Bearer "
					+ MyApp.getInstance().token.trim());
			fh.post("https://api.example/product/storeProductList.do", params,
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
											  String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							try {
								// isAdded guards getString, which needs the fragment to be
								// attached to an activity.
								if(isAdded()){
									showMessage(getString(R.string.request_failure));
								}
								if (dialog != null) {
									dialog.dismiss();
								}
								finishLoadData();
								// The failure view appears only if nothing has loaded yet;
								// otherwise the current list stays on screen.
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
								Type type = new TypeToken<BasicAllResponseInfo<BaseProductManageFragment.BigInfo>>() {
								}.getType();
								BasicAllResponseInfo<BaseProductManageFragment.BigInfo> responseInfo = gson
										.fromJson(t, type);
								if (responseInfo.success) {
									List<ProductManageInfo> li_info = responseInfo.obj.list;
									// The requested page becomes the current one only here, after
									// the server reports success.
									currentPage = markPage;
									// Only a refresh clears the main list before appending;
									// load-more keeps earlier pages, and a search leaves the main
									// list alone because its results go to the search list.
									if (!isLoadMore) {
										if (!isSearch) {
											li_hideproduct.clear();
										}
									}
									// A page holding fewer than 10 items is treated as the last
									// one, so pull-to-load is turned off. For example, 10 items
									// keep it on, while 7 items or a null list turn it off. A search
									// always turns it off.
									if(!isSearch&&li_info!=null&&li_info.size()>=10){
										xlv_content.setPullLoadEnable(true);
									}else{
										xlv_content.setPullLoadEnable(false);
									}
									finishLoading(responseInfo, isSearch);
								} else {
									// A reply with success false is passed to AppErrorCodeUtils
									// with its code and message, and the message is also shown to
									// the user.
									AppErrorCodeUtils
											.errorCode(getActivity(),
													responseInfo.code,
													responseInfo.msg);
									showMessage("" + responseInfo.msg);
									failLoading();
								}
							} catch (Exception e) {
								e.printStackTrace();
								if(isAdded()){
									showMessage(getString(R.string.request_failure));
								}
								failLoading();
							} finally {
								// This finally block runs for a good reply, an error reply and a
								// parse failure alike, so the dialog is dismissed and loading is
								// ended on every path through onSuccess.
								if (dialog != null) {
									dialog.dismiss();
								}
								finishLoadData();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dismissMyDialog();
		}
	}

	/**
	 * 加载数据完毕
	 *
	 * @param info
	 */
	private void finishLoading(
			BasicAllResponseInfo<BaseProductManageFragment.BigInfo> info,
			boolean isSearch) {
		// Search results replace the search list and are handed to the adapter, while the main
		// list keeps what it held.
		if (isSearch) {
			li_hideproduct_search.clear();
			if (info.obj != null && info.obj.list != null
					&& info.obj.list.size() > 0) {
				li_hideproduct_search.addAll(info.obj.list);
			}
			// The first reply of either kind creates the adapter, registers this fragment as its
			// selection listener and attaches it to the list; later replies reuse it and pass it
			// the new data.
			if (mHideProductApater == null) {
				mHideProductApater = new HideProductApater(activity,
						li_hideproduct_search);
				mHideProductApater.setListener(this);
				xlv_content.setAdapter(mHideProductApater);

			} else {
				mHideProductApater.addList(li_hideproduct_search);
				mHideProductApater.notifyDataSetChanged();
			}
		} else {
			if (info.obj != null && info.obj.list != null&& info.obj.list.size() > 0) {
				li_hideproduct.addAll(info.obj.list);
			}

			if (mHideProductApater == null) {
				mHideProductApater = new HideProductApater(activity,
						li_hideproduct);
				mHideProductApater.setListener(this);
				xlv_content.setAdapter(mHideProductApater);
			} else {
				mHideProductApater.addList(li_hideproduct);
				mHideProductApater.setListener(this);
				mHideProductApater.notifyDataSetChanged();
			}
		}
		isView(isSearch);
	}

	/**
	 * An empty search result shows a not-added prompt, and an empty main list shows a no-products
	 * prompt; otherwise both the prompt and the failure view are hidden. The failure view is never
	 * shown from here.
	 */
	private void isView(boolean isSearch) {
		if (isSearch) {
			if (li_hideproduct_search.size() <= 0) {
				mFailure.setVisibility(View.GONE);
				load_prompt.setText("你可能还未添加该商品哦!");
				mView.setVisibility(View.VISIBLE);
			} else {
				mFailure.setVisibility(View.GONE);
				mView.setVisibility(View.GONE);
			}
		} else {
			if (li_hideproduct.size() <= 0) {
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
	 * 加载失败
	 */
	public void failLoading() {
		// With items already listed, a failed load hides both the failure view and the prompt so
		// the existing items stay visible.
		if (li_hideproduct.size() <= 0) {
			mFailure.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.GONE);
			mFailure.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefreshData() {
		// Refresh clears the select-all box, turns off load-more until a reply holds a full page
		// of 10, and restarts at page 0.
		cb_hide_all.setChecked(false);
		xlv_content.setPullLoadEnable(false);
		currentPage = 0;
		loadHideInfo(true, false,"",false);

	}

	@Override
	public void onLoadMoreData() {
		// Load-more shows no dialog and asks for the page after currentPage.
		loadHideInfo(false, true,"",false);
	}
	public void searchProduct(String searchText){
		// 首先，要有数据，才能搜索
		if (li_hideproduct != null) {
			if (searchText.equals("")) {
				ToastUtil.shortToast(getActivity(),
						"请输入需要搜索的菜品名称或SKU");
			} else {
				loadHideInfo(true, false,searchText,true);
			}
		}
	}

	@Override
	public void selectInfo(List<ProductManageInfo> li_content) {
		// Counts and collects every checked item in the list the adapter passes back. For example,
		// 3 checked out of 12 sets the summary count to 3 and enables the commit button, while 0
		// checked greys it out and makes it unclickable.
		select_callback_li.clear();
		int count = 0;
		for (int i = 0; i < li_content.size(); i++) {
			if (li_content.get(i).checked) {
				count++;
				select_callback_li.add(li_content.get(i));
			}
		}
		hide_summary.setText("已选中" + count + "个商品");
		if (count > 0) {
			commit_hide.setBackgroundResource(R.color.can_click);
			commit_hide.setClickable(true);
		} else {
			commit_hide.setBackgroundResource(R.color.no_click);
			commit_hide.setClickable(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.commit_hide:
				//隐藏所选商品
				hideStoreProducts();
				break;

			default:
				break;
		}
	}

	/**
	 * hide==1操作
	 */
	private void hideStoreProducts() {
		// Builds a comma-separated id list with no trailing comma, for example ids a, b and c
		// become a,b,c; with nothing selected the string stays empty.
		String supplyProductId = "";
		if (select_callback_li != null && select_callback_li.size() > 0) {
			for (int i = 0; i < select_callback_li.size(); i++) {
				if (i != select_callback_li.size() - 1) {
					supplyProductId = supplyProductId + select_callback_li.get(i).supplyProductId
							+ ",";
				} else {
					supplyProductId = supplyProductId + select_callback_li.get(i).supplyProductId;
				}
			}
		}

		try {
			UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
			// Same store check as loadHideInfo: a store whose status is not 1 gets the review
			// dialog and no hide request is sent.
			if (storeInfo==null||!"1".equals(storeInfo.status)) {
				DialogManager.showReview(getActivity(), false);
				BasicAllResponseInfo<BaseProductManageFragment.BigInfo> info = new BasicAllResponseInfo<BaseProductManageFragment.BigInfo>();
				finishLoading(info, false);
				return;
			}

			MyApp app = MyApp.getInstance();
			if (app == null) {
				return;
			}
			AjaxParams params = new AjaxParams();
			params.put("supplyProductId", supplyProductId);
			// hide 1 marks the products hidden, matching the hide flag that loadHideInfo sends as
			// 0 to list only visible products.
			params.put("hide", "1");
			FinalHttp fh = new FinalHttp();
			// 添加头部数据
			fh.addHeader("Authorization", "Bearer "
					+ MyApp.getInstance().token.trim());
			fh.post("https://api.example/product/hideStoreProducts.do", params,
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
											  String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							try {
								if(isAdded()){
									showMessage(getString(R.string.request_failure));
								}
								// This method creates no dialog of its own; the field holds
								// whatever dialog loadHideInfo last created.
								if (dialog != null) {
									dialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								Gson gson = new Gson();
								Type type = new TypeToken<BasicAllResponseInfo>() {
								}.getType();
								BasicAllResponseInfo responseInfo = gson
										.fromJson(t, type);
								// On success the select-all box is cleared and the list is
								// reloaded from page 0, and since that query asks only for hide 0,
								// the products just hidden no longer appear.
								if (responseInfo.success) {
									showMessage("" + responseInfo.msg);
									cb_hide_all.setChecked(false);
									onRefreshData();
								} else {
									AppErrorCodeUtils
											.errorCode(getActivity(),
													responseInfo.code,
													responseInfo.msg);
									showMessage("" + responseInfo.msg);
								}
							} catch (Exception e) {
								// A reply that fails to parse is only logged, so the user sees no
								// message in that case.
								e.printStackTrace();
							} finally {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dismissMyDialog();
		}
	}

}
