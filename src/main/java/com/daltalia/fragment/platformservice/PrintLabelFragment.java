/*
 * Shows the paged list of labels waiting to be printed, lets the user set a count per product, and
 * passes the chosen labels to the print confirmation screen. loadData finds the views, reads the
 * saved counts and calls loadProductLabelInfo. That method posts the page request, and its
 * callback appends rows to li_label, copies saved counts onto them by productNumber, and then
 * either builds or refreshes the adapter. The adapter reports edits to editedInfo, which updates
 * the summary and the commit button. li_label is saved to ListDataSave under "list_label_tag" from
 * the title button, on commit and from onKeyDown.
 */
package com.daltalia.fragment.platformservice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.platformservice.PrintLabelAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.main.R;
import com.daltalia.main.platformservice.SurePrintActivity;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.LabelInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.ListDataSave;
import com.daltalia.utils.PinyinComparator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/** 
 * 标签打印的Fragment
 */
public class PrintLabelFragment extends BaseXListViewFragment implements View.OnClickListener,
		PrintLabelAdapter.EditedListener {
	/**
	 * Rows gathered across pages and cleared by onRefreshData; this list is what gets saved and
	 * what failLoading checks for emptiness.
	 */
	private List<LabelInfo> li_label;

	private View mFailure;
	private Button mPrintlabel_title_left_btn;
	private TextView mPrint_summary, mCommit_print;
	private RelativeLayout mPrint;
	private FrameLayout mFl_printlabel_title;

	private TextView load_prompt;
	private ImageView load_image;
	private View mView;
	public PrintLabelAdapter printLabelAdapter;

	Dialog dialog;

	/**
	 * Page being requested; it is copied to currentPage only after a successful response. Example:
	 * with currentPage 2, load-more asks for page 3; on failure currentPage stays 2, so the next
	 * load-more asks for page 3 again.
	 */
	public int markPage = 0;

	/**
	 * When true, the next onResume reloads from page 0 and resets the flag; being static, it is
	 * shared by every instance.
	 */
	public static boolean clean = false;

	/**
	 * Stores li_label in "list_label" under "list_label_tag"; dataList holds the last copy read
	 * back, used to restore counts onto freshly loaded rows.
	 */
	private ListDataSave listDataSave;
	private List<LabelInfo> dataList;
	private List<LabelInfo> re_list;

	@Override
	public void onResume() {
		if (clean) {
			onRefreshData();
			clean = false;
		}
		super.onResume();

	}

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_printlabel_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {

		// Saved counts are read before the first request so they can be merged into the first
		// page.
		listDataSave = new ListDataSave(activity, "list_label");
		dataList = listDataSave.getDataList("list_label_tag");

		mFl_printlabel_title = findView(R.id.fl_printlabel_title);
		mPrint = findView(R.id.print);

		mView = findView(R.id.prompt);
		load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
		load_image = (ImageView) mView.findViewById(R.id.load_image);

		mFailure = findView(R.id.failure);
		mPrintlabel_title_left_btn = findView(R.id.printlabel_title_left_btn);
		load_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_order));
		load_prompt.setText(getString(R.string.request_no_goods));

		mPrint_summary = findView(R.id.print_summary);
		mCommit_print = findView(R.id.commit_print);

		mPrintlabel_title_left_btn.setOnClickListener(this);
		mFailure.setOnClickListener(this);
		mCommit_print.setOnClickListener(this);
		li_label = new ArrayList<LabelInfo>();

		loadProductLabelInfo(true, false);

	}

	/**
	 * 打印标签列表查询
	 */
	public void loadProductLabelInfo(boolean isNeedLoading, final boolean isLoadMore) {
		try {
			UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
			// Without store info or a status, no request is sent: the empty prompt shows if there
			// are no rows, otherwise the existing rows stay.
			if (storeInfo == null || TextUtils.isEmpty(storeInfo.status)) {
				if (li_label.size() <= 0) {
					mFailure.setVisibility(View.GONE);
					mView.setVisibility(View.VISIBLE);
				} else {
					mView.setVisibility(View.GONE);
					mFailure.setVisibility(View.GONE);
				}
				dismissMyDialog();

			} else {

				if (isNeedLoading) {
					dialog = DialogManager.getBufferDialog(getActivity(), getActivity().getString(R.string.request_loading));
					dialog.show();
				}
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
				params.put("supplyStoreId", app.storeInfo.supplyStoreId);
				params.put("page", "" + markPage);
				String url = "https://api.example/print/lableListOfWaitPrint.do";
				
				FinalHttp fh = new FinalHttp() ;
				// The token is trimmed before it goes into the bearer header.
				fh.addHeader("Authorization", "Bearer "+MyApp.getInstance().token.trim());
				
				fh.post(url, params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							// With nothing loaded, the print bar and list are hidden so that only
							// the failure view from failLoading shows.
							if (li_label.size() <= 0) {
								mPrint.setVisibility(View.GONE);
								xlv_content.setVisibility(View.GONE);
							}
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
							Type type = new TypeToken<BasicAllResponseInfo<BigInfo>>() {}.getType();
							BasicAllResponseInfo<BigInfo> responseInfo = gson.fromJson(t, type);
							// Only a success flag advances currentPage and reveals the list.
							if (responseInfo.success) {
								currentPage = markPage;
								mPrint.setVisibility(View.VISIBLE);
								xlv_content.setVisibility(View.VISIBLE);
								mFailure.setVisibility(View.GONE);

								BigInfo bigInfo = responseInfo.obj;
								if (bigInfo != null) {

									if (bigInfo.list != null) {
										li_label.addAll(bigInfo.list);
									}

									// Fewer than 10 rows, or none, counts as the last page and
									// turns pull-to-load off. Example: a page of 7 rows stops
									// further load-more.
									if (bigInfo.list == null || bigInfo.list.size() < 10) {
										xlv_content.setPullLoadEnable(false);
									} else {
										xlv_content.setPullLoadEnable(true);
									}
									if (isLoadMore) {// 是否要加载更多
										dataList = listDataSave.getDataList("list_label_tag");

										// The merge runs over all of li_label, not just the new
										// page: each saved entry copies its count to every row
										// with the same productNumber. Example: a saved entry for
										// product A with count "3" sets row A to "3". Rows without
										// a saved entry keep the server's count.
										if (dataList != null && dataList.size() != 0) {
											for (int i = 0; i < dataList.size(); i++) {
												for (int j = 0; j < li_label.size(); j++) {
													if (dataList.get(i).productNumber.equals(li_label.get(j).productNumber)) {
														li_label.get(j).count = dataList.get(i).count;
													}

												}
											}
										}
										// Load-more reuses the adapter that an earlier successful
										// first-page load built in finishLoading.
										printLabelAdapter.notifyDataSetChanged();
									} else {
										// Same merge as above, but a new adapter is then built
										// instead of refreshing the old one.
										dataList = listDataSave.getDataList("list_label_tag");

										if (dataList != null && dataList.size() != 0) {
											for (int i = 0; i < dataList.size(); i++) {
												for (int j = 0; j < li_label.size(); j++) {
													if (dataList.get(i).productNumber.equals(li_label.get(j).productNumber)) {
														li_label.get(j).count = dataList.get(i).count;
													}

												}
											}
										}
										finishLoading(li_label);
									}

								}
							} else {
								AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
								showMessage("" + responseInfo.msg);
								failLoading();
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (isAdded()) {
								showMessage(getString(R.string.request_failure));
							}
							failLoading();
						} finally {
							// Dialog dismissal and finishLoadData run after every success-callback
							// outcome, including server-declared failures and parse exceptions.
							if (dialog != null) {
								dialog.dismiss();
							}
							finishLoadData();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// This runs as soon as the post is issued, before either callback; the dialog field is
			// dismissed by the callbacks.
			dismissMyDialog();
		}
	}

	/**
	 * Builds a fresh adapter over the given list and registers this fragment for edit callbacks,
	 * replacing any earlier adapter.
	 */
	public void finishLoading(List<LabelInfo> li_label) {

		PinyinComparator pinyinComparator = new PinyinComparator();

		System.out.println("li_label=========" + li_label.toString());
		printLabelAdapter = new PrintLabelAdapter(activity, li_label);
		printLabelAdapter.setListener(this);
		xlv_content.setAdapter(printLabelAdapter);
	}

	public void failLoading() {
		// The failure view appears only when nothing is listed; with rows present, both overlays
		// are hidden so the rows stay usable.
		if (li_label.size() <= 0) {
			mFailure.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.GONE);
			mFailure.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefreshData() {
		// Clears rows, resets to page 0 and reloads without the dialog; pull-to-load stays off
		// until the response turns it back on.
		xlv_content.setPullLoadEnable(false);
		isPullRefleshing = true;
		li_label.clear();
		currentPage = 0;
		loadProductLabelInfo(false, false);
	}

	@Override
	public void onLoadMoreData() {
		isPullLoading = true;
		loadProductLabelInfo(false, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.failure:
			loadProductLabelInfo(true, false);
			break;
		case R.id.printlabel_title_left_btn:
			// Counts are saved before finishing so that a later visit can restore them.
			listDataSave.setDataList("list_label_tag", li_label);
			getActivity().finish();
			break;
		case R.id.commit_print:
			listDataSave.setDataList("list_label_tag", li_label);
			// Counts are saved even with an empty list, and then nothing opens; otherwise the
			// adapter's edited list is cast to an ArrayList of Parcelable and sent as
			// "PRINT_LABLE".
			if (li_label == null || li_label.size() == 0) {

			} else {
				List<LabelInfo> edited_Li = printLabelAdapter.getEditedList();
				/* 不为空 提交打印 */
				Intent intent = new Intent(getActivity(), SurePrintActivity.class);
				intent.putParcelableArrayListExtra("PRINT_LABLE", (ArrayList<? extends Parcelable>) edited_Li);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Gson target for the response obj: a page of labels plus totals; only list is read in this
	 * file.
	 */
	class BigInfo {
		public int totleRecords;
		public String totlePages;
		public List<LabelInfo> list;

		@Override
		public String toString() {
			return "BigInfo [totleRecords=" + totleRecords + ", totlePages=" + totlePages + ", list=" + list + "]";
		}

	}

	@Override
	public void editedInfo(List<LabelInfo> list) {
		// Counts the labels whose count parses above zero and adds up those counts. Example:
		// counts "2", "0", null and "5" give 2 kinds and 7 sheets. With none, the commit button
		// turns grey and stops taking clicks.
		int goodKinds = 0;
		int goodNumber = 0;
		for (LabelInfo labelInfo : list) {
			if (labelInfo.count != null && Integer.parseInt(labelInfo.count) > 0) {
				goodKinds++;
				goodNumber += Integer.parseInt(labelInfo.count);
			}
		}
		mPrint_summary.setText(goodKinds + "个商品  共打印" + goodNumber + "张");
		if (goodKinds == 0 && goodNumber == 0) {
			mCommit_print.setBackgroundResource(R.color.no_click);
			mCommit_print.setClickable(false);

		} else {
			mCommit_print.setBackgroundResource(R.color.can_click);
			mCommit_print.setClickable(true);
		}
	}

	/**
	 * Not a framework override, so it only has an effect when the host forwards key events; on
	 * back it saves the counts.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			listDataSave.setDataList("list_label_tag", li_label);
		}
	}

}
