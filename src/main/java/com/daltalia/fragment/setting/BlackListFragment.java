/*
 * Shows the supplier's blacklist of buyer stores in a pull-to-refresh list, lets the user
 * long-press an entry to remove it, and opens a search screen to add more. loadIsAddedBlackList
 * posts the store's supplyStoreId with a bearer token, parses the JSON into
 * BasicAllResponseInfo<BlackListInfo>, and copies the returned list into the shared blacklist
 * field, which the adapter displays and the long-click handler indexes into. It runs on every
 * onResume, on a tap of the failure view, on pull-to-refresh, and after moveBlackName reports a
 * successful removal. failLoading and the no-store branch pick between the empty prompt and the
 * tap-to-retry view depending on whether blacklist holds entries.
 */
package com.daltalia.fragment.setting;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.setting.BlackNameAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.main.R;
import com.daltalia.main.SearchBuyerActivity;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.BlackInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.SettingLineInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.Tool;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 *
 * @ClassName: BlackListFragment
 * @Description:黑名单
 */
public class BlackListFragment extends BaseXListViewFragment implements
		View.OnClickListener {

	private ImageView load_image;
	private TextView load_prompt;

	private Button mBlacklist_left_btn;

	/**
	 * 添加黑名单
	 */
	private SettingLineInfo mLine_add_blacklist;
	/**
	 * 加载等待对话框
	 */
	private Dialog dialog;
	/**
	 * 适配器
	 */
	private BlackNameAdapter blackNameAdapter;
	/**
	 * 被添加入黑名单用户列表
	 */
	private ArrayList<BlackInfo> blacklist;

	/**
	 * 已加入黑名单
	 */
	private TextView mAdded_blacklist;

	/**
	 * Tap-to-retry view: shown only when a request fails while blacklist is empty, and a click on
	 * it reloads the list.
	 */
	private View mFailure;

	/**
	 * Prompt container holding load_prompt and load_image, shown when there is no store status and
	 * the list is empty.
	 */
	private View mView;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_blacklist_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		// Created before any request so the callbacks, onRefreshData and failLoading can clear or
		// size it without a null check; the adapter is later built around this same list object.
		blacklist = new ArrayList<BlackInfo>();
		mBlacklist_left_btn = (Button) findView(R.id.blacklist_left_btn);
		mLine_add_blacklist = (SettingLineInfo) findView(R.id.line_add_blacklist);
		mAdded_blacklist = (TextView) findView(R.id.added_blacklist);

		mView = findView(R.id.prompt);
		load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
		load_image = (ImageView) mView.findViewById(R.id.load_image);
		mFailure = findView(R.id.failure);
		mFailure.setOnClickListener(this);

		mLine_add_blacklist.setLeftTextColor(Color.parseColor("#333333"));
		mLine_add_blacklist.setLeftTextSize(16);

		mLine_add_blacklist.setRightTextColor(Color.parseColor("#999999"));
		mLine_add_blacklist.setRightTextSize(14);

		mBlacklist_left_btn.setOnClickListener(this);
		mLine_add_blacklist.setOnClickListener(this);
	}

	@Override
	public void initListener(View... view) {

		// A long press opens the removal dialog for that entry, passing this fragment plus the
		// store's name and id.
		xlv_content.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are offset by one from blacklist, so a long press at position 1
				// reads index 0.
				BlackInfo blackInfo = blacklist.get(position - 1);
				DialogManager.showMoveBlackDialog(BlackListFragment.this,
						blackInfo.retailStoreName, blackInfo.retailStoreId);
				return false;
			}
		});

		super.initListener(view);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.failure:// 点击刷新
			loadIsAddedBlackList(true);
			break;
		case R.id.blacklist_left_btn:
			// Back closes the whole hosting activity rather than popping a fragment.
			getActivity().finish();
			break;
		case R.id.line_add_blacklist:// 添加黑名单
			Tool.startOtherActivity(getActivity(), SearchBuyerActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Reloads with the loading dialog each time the fragment resumes, including on return from
		// the search screen opened by the add row.
		loadIsAddedBlackList(true);
		super.onResume();
	}

	/**
	 * 查询已添加入黑名单的列表
	 */
	public void loadIsAddedBlackList(final boolean isNeedLoading) {

		// Any exception while building or sending the request, such as a null token, is caught and
		// only printed.
		try {

			UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
			// A request is made only when the app holds store info with a non-empty status;
			// otherwise the else branch just updates the placeholders from the current list.
			if (null != storeInfo && !TextUtils.isEmpty(storeInfo.status)) {

				if (isNeedLoading) {
					dialog = DialogManager.getBufferDialog(getActivity(),
							getActivity().getString(R.string.request_loading));
					dialog.show();
				}

				// 请求网络
				MyApp app = MyApp.getInstance();
				if (null == app)
					return;

				AjaxParams params = new AjaxParams();
				// The server picks whose blacklist to return from supplyStoreId; the token goes in
				// the Authorization header with whitespace trimmed.
				params.put("supplyStoreId", app.storeInfo.supplyStoreId);

				String url = "https://api.example/black/blackBuyerList.do";
				FinalHttp fh = new FinalHttp();
				fh.addHeader("Authorization", "Bearer "
						+ MyApp.getInstance().token.trim());
				fh.post(url, params, new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							System.out.println("=====黑名单列表=查询失败==" + t);
							// getString needs an attached fragment, so the generic failure text is
							// shown only while attached; then the dialog closes, refreshing ends
							// and failLoading picks the placeholder.
							if (isAdded()) {
								showMessage(getString(R.string.request_failure));
							}
							if (dialog != null) {
								dialog.dismiss();
							}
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
							Gson gson = new Gson();
							// The anonymous TypeToken subclass keeps the generic argument so Gson
							// fills obj as a BlackListInfo rather than a map.
							Type type = new TypeToken<BasicAllResponseInfo<BlackListInfo>>() {
							}.getType();
							BasicAllResponseInfo<BlackListInfo> responseInfo = gson
									.fromJson(t, type);

							System.out.println("=====黑名单列表===responseInfo"
									+ responseInfo.toString());

							if (responseInfo.success) {
								mFailure.setVisibility(View.GONE);
								BlackListInfo blackListInfo = responseInfo.obj;

								if (null != blackListInfo) {

									// A null list leaves the previous entries in place; a present
									// one, even empty, replaces them.
									if (null != blackListInfo.list) {
										blacklist.clear();
										blacklist.addAll(blackListInfo.list);
										// The adapter is created once, around blacklist; later
										// loads pass the same list to updata and notify the view.
										if (null == blackNameAdapter) {
											blackNameAdapter = new BlackNameAdapter(
													getActivity(), blacklist);
											xlv_content
													.setAdapter(blackNameAdapter);
										} else {
											blackNameAdapter.updata(blacklist);
											blackNameAdapter
													.notifyDataSetChanged();
										}

									}

									// The already-added label shows only when the server sent a
									// list with at least one entry; an empty list hides it.
									if (null == blackListInfo.list ||
											(blacklist == null || blacklist
													.size() == 0)) {
										mAdded_blacklist
												.setVisibility(View.GONE);
									} else {
										mAdded_blacklist
												.setVisibility(View.VISIBLE);
									}
								}

							} else {
								// On an error, AppErrorCodeUtils handles the code first, then the
								// message is shown; the empty-string prefix turns a null msg into
								// the text null instead of throwing.
								AppErrorCodeUtils.errorCode(getActivity(),
										responseInfo.code, responseInfo.msg);
								showMessage("" + responseInfo.msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Closes the dialog and ends the refresh whether parsing succeeded or
							// threw.
							if (dialog != null) {
								dialog.dismiss();
							}
							finishLoadData();
						}

					}
				});

			}
			else {
				// No request is sent here: an empty list shows the prompt view, a non-empty one
				// hides both placeholders.
				if (blacklist.size() <= 0) {
					mFailure.setVisibility(View.GONE);
					// 显示暂无消息
					mView.setVisibility(View.VISIBLE);
				} else {
					mView.setVisibility(View.GONE);
					mFailure.setVisibility(View.GONE);
				}
				dismissMyDialog();
				finishLoadData();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This finally runs as soon as post returns, before either callback fires, and also
			// after the else branch's own dismissMyDialog call.
			dismissMyDialog();
		}
	}

	/**
	 * Used after a failed load: with nothing listed, the retry view replaces the prompt so the
	 * user can tap to reload; with entries showing, the old list stays and both placeholders are
	 * hidden.
	 */
	public void failLoading() {
		if (blacklist.size() <= 0) {
			// 显示点击刷新
			mFailure.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.GONE);
			mFailure.setVisibility(View.GONE);
		}
	}

	/**
	 * Gson target for the response's obj payload; only list is read, and it is null when the
	 * server omits it.
	 */
	class BlackListInfo {

		public ArrayList<BlackInfo> list;

		@Override
		public String toString() {
			return "BlackListInfo [list=" + list + "]";
		}
	}

	/**
	 * Removes one buyer store from the blacklist on the server, keyed by supplyStoreId plus the
	 * given retailStoreId; on success it shows the server message and reloads the list so the
	 * entry disappears.
	 */
	public void moveBlackName(int retailStoreId) {

		try {

			// 请求网络
			MyApp app = MyApp.getInstance();
			if (null != app) {

				AjaxParams params = new AjaxParams();
				params.put("supplyStoreId", app.storeInfo.supplyStoreId);
				// Sent as a decimal string, e.g. 1024 becomes "1024".
				params.put("retailStoreId", retailStoreId + "");

				String url = "https://api.example/black/removeBlackBuyer.do";
				FinalHttp fh = new FinalHttp();
				fh.addHeader("Authorization", "Bearer "
						+ MyApp.getInstance().token.trim());
				fh.post(url, params, new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// This request opens no loading dialog, so a failure only shows a message
						// and leaves the list as it was.
						super.onFailure(t, errorNo, strMsg);
						try {
							System.out.println("=====移出买家黑名单=查询失败==" + t);
							if (isAdded()) {
								showMessage(getString(R.string.request_failure));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						Gson gson = new Gson();
						// The raw type is enough because only success, code and msg are read.
						Type type = new TypeToken<BasicAllResponseInfo>() {
						}.getType();
						BasicAllResponseInfo responseInfo = gson.fromJson(t,
								type);

						System.out.println("=====移出买家黑名单===responseInfo"
								+ responseInfo.toString());

						if (responseInfo.success) {

							showMessage("" + responseInfo.msg);
							// Refetching rather than deleting locally keeps blacklist matching the
							// server.
							loadIsAddedBlackList(true);
						} else {

							AppErrorCodeUtils.errorCode(getActivity(),
									responseInfo.code, responseInfo.msg);
							showMessage("" + responseInfo.msg);
						}

					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onRefreshData() {
		// Disables load-more, marks the refresh as running, and empties the list and adapter
		// before reloading, so old entries vanish during the request.
		xlv_content.setPullLoadEnable(false);
		isPullRefleshing = true;

		blacklist.clear();
		if (null != blackNameAdapter) {
			blackNameAdapter.updata(blacklist);
			blackNameAdapter.notifyDataSetChanged();
		}
		loadIsAddedBlackList(true);
	}

	/**
	 * Left empty, so a load-more gesture does nothing; load-more is also switched off on each
	 * refresh.
	 */
	@Override
	public void onLoadMoreData() {

	}
}
