/*
 * Shows a supplier's buyer list fetched from a remote endpoint, with keyword search,
 * pull-to-refresh, paged load-more and adding a tapped buyer to a blacklist. loadData binds the
 * views and sends the first unfiltered request. The search box, refresh, load-more and the retry
 * tap all go through loadSearchBuyerInfo, which posts the store id, name filter and page number.
 * Results are appended to the shared mBuyerList, so each fresh load clears it first, and the list
 * reaches the adapter through finishLoading. isSearch and trim remember the last submitted search,
 * while markPage holds the requested page until a successful response copies it into currentPage.
 */
package com.daltalia.fragment.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.setting.BuyerAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.BuyerInfo;
import com.daltalia.model.SearchBuyerInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**@description 搜索买家
 * */

public class SearchBuyerFragment extends BaseXListViewFragment implements View.OnClickListener {

	private TextView load_prompt;
	private View mFailure;

	// 标记页数
	public int markPage = 0;

	private Button mBuyer_left_btn; 
	private ImageView delete_btn;
	private BuyerAdapter mBuyerAdapter;
	/**
	 * Backs the list view; each successful response appends to it and never replaces it, which is
	 * why refresh and search clear it before loading.
	 */
	private ArrayList<BuyerInfo> mBuyerList;
	private ImageView load_image;
	/**
	 * Kept in a field so the asynchronous callbacks can dismiss the loading dialog that the
	 * request method opened.
	 */
	private Dialog dialog;
	private View mView;
	private EditText mEt_search_buyer;
	private TextView mTv_buyer;
	/**
	 * True after a search is submitted and false again after a refresh; onLoadMoreData and the
	 * retry tap use it to pick the filter.
	 */
	private boolean isSearch = false;
	/**
	 * The trimmed text of the last submitted search, reused for later pages so edits in the box do
	 * not change the filter.
	 */
	private String trim = "";

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_searchbuyer_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		mBuyerList = new ArrayList<BuyerInfo>();
		mBuyer_left_btn = (Button) findView(R.id.buyer_left_btn);
		mEt_search_buyer = (EditText) findView(R.id.et_search_buyer);
		delete_btn = (ImageView) findView(R.id.delete_btn);
		mTv_buyer = (TextView) findView(R.id.tv_buyer);
		mView = findView(R.id.prompt);
		load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
		load_image = (ImageView) mView.findViewById(R.id.load_image);
		mFailure = findView(R.id.failure);
		mFailure.setOnClickListener(this);
		mEt_search_buyer.clearFocus();
		
		// The first load shows the loading dialog and sends an empty name, so the server returns
		// the default buyer list.
		loadSearchBuyerInfo(true, false,"",false);
	}

	@Override
	public void initListener(View... view) {
		super.initListener(view);
		mBuyer_left_btn.setOnClickListener(this);
		delete_btn.setOnClickListener(this);

		mEt_search_buyer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEt_search_buyer.requestFocus();
				// Returning false lets the EditText's own touch handling, such as cursor
				// placement, still run after focus is requested.
				return false;
			}
		});

		mEt_search_buyer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					try {
						if (mBuyerList != null) {
							String text = mEt_search_buyer.getText().toString().trim();
							// An empty or all-space query only shows a toast and sends nothing.
							if (text.equals("")) {
								ToastUtil.shortToast(getActivity(), "请输入需要搜索的买家名称");
							} else {
								trim = text;
								isSearch = true;
								// Cleared before the request because onSuccess appends, so old
								// results would otherwise stay above the search results.
								mBuyerList.clear();
								if (mBuyerAdapter != null) mBuyerAdapter.notifyDataSetChanged();
								loadSearchBuyerInfo(true, false, trim,true);
							}
							softKeyboard();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true consumes the search action; other editor actions fall through
					// to the default handling.
					return true;
				}
				return false;
			}
		});
		// 点击买家弹出加入黑名单对话框
		xlv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (mBuyerList == null || mBuyerList.size() == 0) {
							return;
						}
						// The position is reduced by one before indexing, so list position 1 maps
						// to the first buyer in mBuyerList.
						BuyerInfo buyerInfo = mBuyerList.get(position - 1);
						DialogManager.showBlackListDialog(SearchBuyerFragment.this, buyerInfo.retailStoreName, buyerInfo.retailStoreId);
					}
				});
		
		mEt_search_buyer.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String string = s.toString();
				if (string.length()>0) {
					delete_btn.setVisibility(View.VISIBLE);
				}
				else {
					delete_btn.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});	
	}

	@Override
	public void onRefreshData() {
		// Refresh always goes back to the unfiltered list and turns load-more off until a full
		// page arrives again.
		isSearch = false;
		xlv_content.setPullLoadEnable(false);
		isPullRefleshing = true;
		mBuyerList.clear();
		if (mBuyerAdapter != null) mBuyerAdapter.notifyDataSetChanged();
		currentPage = 0;
		loadSearchBuyerInfo(false, false,"",false);
	}

	@Override
	public void onLoadMoreData() {
		if (isSearch) {
			// Load-more during a search uses the value saved when the search was submitted, not
			// the current text box.
			isPullLoading = true;
			loadSearchBuyerInfo(false, true,trim,false);
		}else {
			isPullLoading = true;
			loadSearchBuyerInfo(false, true,"",false);
		}
	}

	/**
	 * 搜索买家
	 * @param retailStoreName 买家名称
	 * */
	public void loadSearchBuyerInfo(final boolean isNeedLoading, boolean isLoadMore, final String retailStoreName,boolean isSearch) {
		try {
			UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
			// Without store info or with an empty status, no request is made; the empty prompt
			// shows only if nothing is listed, and loading UI is ended.
			if (storeInfo == null || TextUtils.isEmpty(storeInfo.status))
			{
				if (mBuyerList.size() <= 0) {
					mFailure.setVisibility(View.GONE);
					mView.setVisibility(View.VISIBLE);
				}else {
					mView.setVisibility(View.GONE);
					mFailure.setVisibility(View.GONE);
				}
				dismissMyDialog();
				finishLoadData();
				return;
			}
			if (isNeedLoading) {
				dialog = DialogManager.getBufferDialog(getActivity(), getActivity().getString(R.string.request_loading));
				dialog.show();
			}

			// Load-more asks for the page after the last one loaded. A fresh search restarts from
			// page 0; any other load restarts from currentPage, which onRefreshData sets to 0.
			// Example: pages 0 and 1 loaded, load-more sends page 2.
			if (isLoadMore) {
				markPage = currentPage + 1;
			} else {
				markPage = isSearch ? 0 : currentPage;
			}
			// 获取MyApp单例对象
			MyApp app = MyApp.getInstance();
			if (app == null)
				return;

			String url = "https://api.shop.example/black/searchBuyers.do";
			// 参数集合
			AjaxParams params = new AjaxParams();
			// A null storeInfo returns early above, so supplyStoreId is only read once storeInfo
			// is present.
			params.put("supplyStoreId", app.storeInfo.supplyStoreId);
			params.put("retailStoreName", retailStoreName);
			// A new search always asks for page 0, matching the markPage of 0 set above.
			if (isSearch) {
				params.put("page","0");
			}else {
				params.put("page","" + markPage);
			}
			FinalHttp fh = new FinalHttp();
			fh.addHeader("Authorization","Bearer " + MyApp.getInstance().token.trim());
			fh.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					try {
						System.out.println("=====买家列表=查询失败==" + t);
						if (mBuyerList.size() <= 0) xlv_content.setVisibility(View.GONE);
						if(SearchBuyerFragment.this.isAdded()) showMessage(getString(R.string.request_failure));
						if (dialog != null) dialog.dismiss();
						finishLoadData();
						failLoading();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						System.out.println("retailStoreName==========="+ retailStoreName);
						// The header text follows the filter: an empty name means the default
						// list, any other name means search results.
						if(TextUtils.isEmpty(retailStoreName)){
							mTv_buyer.setText("两周内下单的买家");
						}else {
							mTv_buyer.setText("搜索结果");
						}
						Gson gson = new Gson();
						Type type = new TypeToken<BasicAllResponseInfo<SearchBuyerInfo>>() {}.getType();
						BasicAllResponseInfo<SearchBuyerInfo> responseInfo = gson.fromJson(t, type);
						System.out.println("=====买家列表===responseInfo" + responseInfo.toString());
						if (responseInfo.success) {
							// Committing the page only on success means a retry repeats it; for
							// example, with currentPage 1 a failed load-more leaves it 1, and the
							// next load-more asks for page 2 again.
							currentPage = markPage;
							SearchBuyerInfo searchBuyerInfo = responseInfo.obj;
							// Returning here still runs the finally block, so the dialog is
							// dismissed and the list stops loading.
							if (searchBuyerInfo == null) return;
							if (searchBuyerInfo.list != null) {
								mBuyerList.addAll(searchBuyerInfo.list);
							}
							// Load-more stays on only when the page had at least 15 buyers; a page
							// of 15 enables it, a page of 9 disables it.
							if (searchBuyerInfo.list != null && searchBuyerInfo.list.size() >= 15) {
								xlv_content.setPullLoadEnable(true);
							} else {
								xlv_content.setPullLoadEnable(false);
							}
							// 加载界面
							finishLoading(mBuyerList);
							xlv_content.setVisibility(View.VISIBLE);
							
							if (mBuyerList.size() <= 0) {
								mFailure.setVisibility(View.GONE);
								load_prompt.setText("没有相关买家");
								mView.setVisibility(View.VISIBLE);
							}else {
								mFailure.setVisibility(View.GONE);
								mView.setVisibility(View.GONE);
							}
						} else {
							AppErrorCodeUtils.errorCode(getActivity(),responseInfo.code, responseInfo.msg);
							SearchBuyerFragment.this.showMessage("" + responseInfo.msg);
							failLoading();
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs on success, on an error response and on a parse exception alike, so
						// the dialog and pull state are always cleared.
						if (dialog != null) dialog.dismiss();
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
	 * 添加买家为黑名单
	 * @param retailStoreId 买家ID
	 */
	public void addBuyerToBlackList(final int retailStoreId) {
		try {
			MyApp app = MyApp.getInstance();
			if (app == null) {
				return;
			}
			String url = "https://api.shop.example/black/addBuyer.do";
			AjaxParams params = new AjaxParams();
			// Sends the store and the chosen buyer's id; the id is converted to a string because
			// the parameters are text.
			params.put("supplyStoreId", app.storeInfo.supplyStoreId);
			params.put("retailStoreId", retailStoreId + "");
			FinalHttp fh = new FinalHttp();
			fh.addHeader("Authorization","Bearer " + MyApp.getInstance().token.trim());
			fh.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					try {
						System.out.println("=====添加买家黑名单=查询失败==" + t);
						if (SearchBuyerFragment.this.isAdded())
							SearchBuyerFragment.this.showMessage(getString(R.string.request_failure));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = new Gson();
					Type type = new TypeToken<BasicAllResponseInfo>() {}.getType();
					BasicAllResponseInfo responseInfo = gson.fromJson(t, type);
					System.out.println("=====添加买家黑名单===responseInfo" + responseInfo.toString());
					// The fragment may have left its activity while the request was in flight, so
					// getActivity could then be null; nothing is shown in that case.
					if (!SearchBuyerFragment.this.isAdded()) return;
					if (responseInfo.success) {
						SearchBuyerFragment.this.showMessage("" + responseInfo.msg);
						// On success the message is shown and the hosting activity is closed.
						getActivity().finish();
					} else {
						AppErrorCodeUtils.errorCode(getActivity(),responseInfo.code, responseInfo.msg);
						SearchBuyerFragment.this.showMessage("" + responseInfo.msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	public void failLoading() {
		// The failure view appears only when nothing is listed; with buyers already on screen both
		// overlay views are hidden so the old results remain visible.
		if (mBuyerList.size() <= 0) {
			mFailure.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		}else {
			mView.setVisibility(View.GONE);
			mFailure.setVisibility(View.GONE);
		}
	}
	
	public void finishLoading(ArrayList<BuyerInfo> li_buyer) {
		System.out.println("li_label========="+li_buyer.toString());
		// The first call creates the adapter and attaches it to the list; later calls pass the
		// same list to the existing adapter and redraw.
		if (mBuyerAdapter == null) {
			mBuyerAdapter = new BuyerAdapter(activity,li_buyer);
			xlv_content.setAdapter(mBuyerAdapter);
		} else {
			mBuyerAdapter.updata(li_buyer);
			mBuyerAdapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.failure:// 点击刷新
				// Retries with the saved search term when a search is active, otherwise reloads
				// the default list, and shows the loading dialog in both cases.
				loadSearchBuyerInfo(true, false, isSearch ? trim : "", isSearch);
				break;
			case R.id.buyer_left_btn:
				getActivity().finish();
				break;
			case R.id.delete_btn:
				delete_btn.setVisibility(View.GONE);
				// Clearing the text also fires onTextChanged, which hides the delete button, and
				// the refresh then drops the search state and reloads the default list.
				mEt_search_buyer.setText("");
				onRefreshData();
				break;
			default:
				break;
		}
	}
	
		public void softKeyboard() {
			// 隐藏软键盘
			try {
				InputMethodManager imm = (InputMethodManager) mEt_search_buyer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus can return null when no view has focus; the resulting exception
				// is caught and ignored, leaving the keyboard as it was.
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
		}

}
