/*
 * Shows a paged list of coupon records for the current store, filtered by status, coupon type,
 * purpose and a date range picked in a side drawer, plus a name search. loadData binds the views,
 * then initDatas builds lookup maps from the shared CouponConfigUtils dictionaries, reads the
 * "title" and "type" arguments to fix or expose the status filter, and fires the first request.
 * Every request goes through getList, which posts the current filter fields and page number.
 * Pull-to-refresh, the search key and the drawer's complete button reset mPage to 0 with isRefresh
 * true, while load-more bumps mPage. The success callback replaces or appends items, adds up their
 * money, and switches between the list, search bar and empty-state layouts.
 */
package com.daltalia.fragment.setting.coupons;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.setting.CouponsRecordAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.CouponsListInfo;
import com.daltalia.model.CouponsListItemInfo;
import com.daltalia.model.PopWindowInfo;
import com.daltalia.utils.AnimationUtils;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.CouponConfigUtils;
import com.daltalia.utils.Tool;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

//优惠券记录
public class CouponsRecordFragment extends BaseTitleFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, CouponConfigUtils.onConfigSuccess {
	private Button title_left_btn;
	private BGARefreshLayout refreshLayout;
	private ListView listView;
	private View lin;
	private String title;
	private TextView tv_title;
	private EditText ed_search;
	/**
	 * Backing list shared with the adapter; row clicks index straight into it, so it must stay in
	 * the same order as the adapter shows.
	 */
	private ArrayList<CouponsListItemInfo> list;
	private CouponsRecordAdapter adapter;
	private RelativeLayout bottom_layout;
	private Button bt_give;
	private TextView tv_prompt;
	/**
	 * Status filter sent as the "used" parameter: "0", "1", "2", or "" for all; it starts as the
	 * "type" argument and is changed by the status chips and by reset.
	 */
	private String types;
	private TextView mTv_summoney;
	private RelativeLayout search_layout;
	private LinearLayout top_layout;
	private DrawerLayout mDrawer_couponsrecord;
	private LinearLayout mDrawer;
	private TextView mTitle_right_btn;
	private LinearLayout ll_content;
	private TextView mTv_type;
	private LinearLayout mLl_type;
	private TextView mTv_type_all;
	private TextView mTv_type_enough;
	private TextView mTv_type_preferential;
	private TextView mTv_purpose;
	private TextView mTv_five;
	private LinearLayout mLl_purpose_one;
	private LinearLayout mLl_purpose_two;
	private TextView mTv_purpose_all;
	private TextView mTv_purpose_first;
	private TextView mTv_purpose_logistics;
	private TextView mTv_purpose_quality;
	private TextView mTv_purpose_shop;
	private LinearLayout mLl_state_one;
	private LinearLayout mLl_state_two;
	private TextView mTv_state_all;
	private TextView mTv_state_pastdue;
	private TextView mTv_state_unuse;
	private TextView mTv_state_used;
	private LinearLayout mLl_givetime_one;
	private LinearLayout mLl_givetime_two;
	private TextView mTv_givetime;
	private TextView mTv_givetime_start;
	private TextView mTv_givetime_end;
	private TextView mTv_givetime_all;
	private TextView mTv_state;
	private ImageView image_type;
	private ImageView image_purpose;
	private ImageView image_time;
	/**
	 * Purpose codes filled by initPurposes from dictionary keys "1" to "5"; each stays null until
	 * its key has been seen.
	 */
	private String FIRST;
	private String TWO;
	private String THREE;
	private String FOUR;
	private String FIVE;
	private View mTv_reset;
	private View mTv_complete;
	/**
	 * Coupon type filter sent as "type"; "" means all, "1" and "2" come from the two type chips.
	 */
	private String type_position = "";
	private String purpose_position = "";
	private String time_position = "";
	/**
	 * Date range sent with the request; copied from the picker texts only when complete is
	 * pressed, so picking a date alone changes nothing.
	 */
	private String startTimeTV = "";
	private String endTimeTV = "";
	private int isSelected = 0;
	/**
	 * Zero-based page number sent with each request; load-more raises it before the call and the
	 * failure paths lower it again.
	 */
	private int mPage = 0;
	/**
	 * True means the next response replaces the list and restarts the money total; false means it
	 * is appended.
	 */
	private boolean isRefresh = true;
	private boolean isSearch = false;
	/**
	 * Set only by a non-empty search; when the result is empty it keeps the search and top bars
	 * visible instead of the plain empty prompt.
	 */
	private boolean isData = false;
	/**
	 * Running total of the money field over every item currently in the list.
	 */
	private Double sumMoney = 0.00;
	private CouponConfigUtils configUtils = new CouponConfigUtils();
	private Map<String, PopWindowInfo> li_type, li_purpose, li_time;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root attributes are applied by whatever later
		// attaches the view.
		return inflater.inflate(R.layout.fragment_coupons_record, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... mViews) {
		// initViews must run first because initDatas writes to the views it binds.
		initViews();
		initDatas();
		//给整个布局加上属性动画
		AnimationUtils.listViewAnimation(getActivity(), refreshLayout);
	}

	/**
	 * Prepares filters, arguments, adapter and listeners, then loads page 0 with no search text.
	 */
	private void initDatas() {
		initTime(mTv_givetime_start);
		initTime(mTv_givetime_end);
		configUtils.setSuccess(this);
		li_type = new LinkedHashMap<>();
		// An empty shared dictionary triggers a load; ergodic still runs on the current contents,
		// and onConfigsSuccess refills the maps once the load reports success.
		if (CouponConfigUtils.typeMap.size() == 0) {
			configUtils.getLoadDictItem();
		}
		ergodic(CouponConfigUtils.typeMap, li_type);
		li_purpose = new LinkedHashMap<>();
		if (CouponConfigUtils.sendExplainListMap.size() == 0) {
			configUtils.getLoadDictItem();
		}
		ergodic(CouponConfigUtils.sendExplainListMap, li_purpose);
		li_time = new LinkedHashMap<>();
		if (CouponConfigUtils.quotaTypeMap.size() == 0) {
			configUtils.getLoadDictItem();
		}
		ergodic(CouponConfigUtils.quotaTypeMap, li_time);
		// The fragment must be created with arguments holding "title" and "type"; with no
		// arguments this throws.
		Bundle b = getArguments();
		title = b.getString("title");
		types = b.getString("type");
		tv_title.setText(title);
		mTv_type_all.setSelected(true);
		mTv_state_all.setSelected(true);
		mTv_purpose_all.setSelected(true);
		mTv_givetime_all.setSelected(true);
		// Purpose chips are shown only once the purpose dictionary holds entries; otherwise the
		// user is told to wait and the chips appear later through onConfigsSuccess.
		if (CouponConfigUtils.sendExplainListMap.size() == 0) {
			ToastUtil.shortToast(getActivity(), "获取配置中,请稍后");
			configUtils.getLoadDictItem();
		} else {
			initPurposes();
		}
		// For "0", "1" or "2" the matching status chip is selected and the other three are
		// disabled and painted in coupon_color, locking the status. Any other value, such as "",
		// makes the status rows visible instead.
		if ("0".equals(types)) {
			mTv_state_all.setEnabled(false);
			mTv_state_all.setBackgroundColor(getResources().getColor(R.color.coupon_color));
			mTv_state_all.setTextColor(Color.WHITE);
			mTv_state_pastdue.setEnabled(false);
			mTv_state_pastdue.setBackgroundColor(getResources().getColor(R.color.coupon_color));
			mTv_state_pastdue.setTextColor(Color.WHITE);
			mTv_state_unuse.setSelected(true);
			mTv_state_used.setEnabled(false);
			mTv_state_used.setBackgroundColor(getResources().getColor(R.color.coupon_color));
			mTv_state_used.setTextColor(Color.WHITE);

		} else if ("1".equals(types)) {
			mTv_state_all.setEnabled(false);
			mTv_state_all.setBackgroundColor(getResources().getColor(R.color.coupon_color));
			mTv_state_all.setTextColor(Color.WHITE);
			mTv_state_pastdue.setEnabled(false);
			mTv_state_pastdue.setBackgroundColor(getResources().getColor(R.color.coupon_color));
			mTv_state_pastdue.setTextColor(Color.WHITE);
			mTv_state_unuse.setEnabled(false);
			mTv_state_unuse.setBackgroundColor(getResources().getColor(R.color.coupon_color));
			mTv_state_unuse.setTextColor(Color.WHITE);
			mTv_state_used.setSelected(true);

		} else if ("2".equals(types)) {
			mTv_state_all.setEnabled(false);
			mTv_state_all.setBackgroundColor(getResources().getColor(R.color.coupon_color));
			mTv_state_all.setTextColor(Color.WHITE);
			mTv_state_pastdue.setSelected(true);
			mTv_state_unuse.setEnabled(false);
			mTv_state_unuse.setBackgroundColor(getResources().getColor(R.color.coupon_color));
			mTv_state_unuse.setTextColor(Color.WHITE);
			mTv_state_used.setEnabled(false);
			mTv_state_used.setBackgroundColor(getResources().getColor(R.color.coupon_color));
			mTv_state_used.setTextColor(Color.WHITE);
		} else {
			mTv_state.setVisibility(View.VISIBLE);
			mLl_state_one.setVisibility(View.VISIBLE);
			mLl_state_two.setVisibility(View.VISIBLE);
		}
		// Clears paging, filter and search state so the first load starts from a fresh list.
		list = new ArrayList<CouponsListItemInfo>();
		mPage = 0;
		type_position = "";
		purpose_position = "";
		time_position = "";
		startTimeTV = "";
		endTimeTV = "";
		isSearch = false;
		isRefresh = true;
		isData = false;
		ed_search.setText("");
		adapter = new CouponsRecordAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		// The position maps directly to an index in list; the chosen item is passed whole to the
		// details screen under the "details" key.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> m, View v, int p, long arg3) {
				try {
					CouponsListItemInfo map = list.get(p);
					if (map != null) {
						CouponsDetailsFragment fragment = new CouponsDetailsFragment();
						Bundle bundle = new Bundle();
						bundle.putSerializable("details", map);
						fragment.setArguments(bundle);
						switchContentAndAddToBackStack(fragment);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the keyboard's search action is handled. Empty input clears the search
				// flags without a request; non-empty input starts again at page 0 and replaces the
				// list.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 判断是否是搜索键
					flag = true;
					try {
						String input = ed_search.getText().toString().trim();
						if (input.equals("")) {
							isSearch = false;
							isData = false;
							ToastUtil.shortToast(getActivity(), "请输入搜索内容");
						} else {
							isRefresh = true;
							isSearch = true;
							isData = true;
							mPage = 0;
							getList(input);
						}
						softKeyboard();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returns true only for the search action, so other editor actions keep their
				// default handling.
				return flag;
			}
		});
		// 加载数据
		getList("");
	}

	/**
	 * Puts the string Tool.getDateFormat returns for the pattern "yyyy-MM-dd" into the given view,
	 * used for both ends of the date range.
	 */
	private void initTime(TextView mTv_givetime_start2) {
		String dateFormat = Tool.getDateFormat("yyyy-MM-dd");
		mTv_givetime_start2.setText(dateFormat);
	}

	private void initViews() {
		title_left_btn = (Button) findView(R.id.title_left_btn);
		refreshLayout = (BGARefreshLayout) findView(R.id.refreshLayout);
		listView = (ListView) findView(R.id.listView);
		lin = findView(R.id.lin);
		tv_title = (TextView) findView(R.id.tv_title);
		ed_search = (EditText) findView(R.id.ed_search);
		bottom_layout = (RelativeLayout) findView(R.id.bottom_layout);
		bt_give = (Button) findView(R.id.bt_give);
		tv_prompt = (TextView) findView(R.id.tv_prompt);
		mTv_summoney = (TextView) findView(R.id.tv_summoney);
		search_layout = (RelativeLayout) findView(R.id.search_layout);
		top_layout = (LinearLayout) findView(R.id.top_layout);
		mDrawer_couponsrecord = (DrawerLayout) findView(R.id.id_drawerlayout_couponsrecord);
		mDrawer = (LinearLayout) findView(R.id.ll_drawer);
		mTitle_right_btn = (TextView) findView(R.id.title_right_btn);
		ll_content = (LinearLayout) findView(R.id.ll_content);
		mTv_type = (TextView) findView(R.id.tv_type);
		mLl_type = (LinearLayout) findView(R.id.ll_type);
		mTv_type_all = (TextView) findView(R.id.tv_type_all);
		mTv_type_enough = (TextView) findView(R.id.tv_type_enough);
		mTv_type_preferential = (TextView) findView(R.id.tv_type_preferential);
		mTv_purpose = (TextView) findView(R.id.tv_purpose);
		mLl_purpose_one = (LinearLayout) findView(R.id.ll_purpose_one);
		mLl_purpose_two = (LinearLayout) findView(R.id.ll_purpose_two);
		mTv_purpose_all = (TextView) findView(R.id.tv_purpose_all);
		mTv_purpose_first = (TextView) findView(R.id.tv_purpose_first);
		mTv_purpose_logistics = (TextView) findView(R.id.tv_purpose_logistics);
		mTv_purpose_quality = (TextView) findView(R.id.tv_purpose_quality);
		mTv_purpose_shop = (TextView) findView(R.id.tv_purpose_shop);
		mTv_five = (TextView) findView(R.id.tv_five);
		mLl_state_one = (LinearLayout) findView(R.id.ll_state_one);
		mLl_state_two = (LinearLayout) findView(R.id.ll_state_two);
		mTv_state = (TextView) findView(R.id.tv_state);
		mTv_state_all = (TextView) findView(R.id.tv_state_all);
		mTv_state_pastdue = (TextView) findView(R.id.tv_state_pastdue);
		mTv_state_unuse = (TextView) findView(R.id.tv_state_unuse);
		mTv_state_used = (TextView) findView(R.id.tv_state_used);
		mLl_givetime_one = (LinearLayout) findView(R.id.ll_givetime_one);
		mLl_givetime_two = (LinearLayout) findView(R.id.ll_givetime_two);
		mTv_givetime = (TextView) findView(R.id.tv_givetime);
		mTv_givetime_all = (TextView) findView(R.id.tv_givetime_all);
		mTv_givetime_start = (TextView) findView(R.id.tv_givetime_start);
		mTv_givetime_end = (TextView) findView(R.id.tv_givetime_end);
		mTv_reset = findView(R.id.tv_reset);
		mTv_complete = findView(R.id.tv_complete);

		title_left_btn.setOnClickListener(this);
		bt_give.setOnClickListener(this);
		refreshLayout.setDelegate(this);
		mTv_type_all.setOnClickListener(this);
		mTv_type_enough.setOnClickListener(this);
		mTv_type_preferential.setOnClickListener(this);
		mTv_purpose_all.setOnClickListener(this);
		mTv_purpose_first.setOnClickListener(this);
		mTv_purpose_logistics.setOnClickListener(this);
		mTv_purpose_quality.setOnClickListener(this);
		mTv_purpose_shop.setOnClickListener(this);
		mTv_five.setOnClickListener(this);
		mTv_state_all.setOnClickListener(this);
		mTv_state_pastdue.setOnClickListener(this);
		mTv_state_unuse.setOnClickListener(this);
		mTv_state_used.setOnClickListener(this);
		mTv_givetime_all.setOnClickListener(this);
		mTv_givetime_start.setOnClickListener(this);
		mTv_givetime_end.setOnClickListener(this);
		mTv_reset.setOnClickListener(this);
		mTv_complete.setOnClickListener(this);
		// The drawer listener does nothing in every callback.
		mDrawer_couponsrecord.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerOpened(View arg0) {
			}

			@Override
			public void onDrawerClosed(View arg0) {
			}
		});
		mTitle_right_btn.setOnClickListener(this);
	}

	/**
	 * The chip cases only update selection and filter fields; no request is sent until complete is
	 * pressed, which reads all of them at once.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_btn:
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.title_right_btn:
				mDrawer_couponsrecord.openDrawer(mDrawer);
				break;
			case R.id.bt_give:
				GivingCouponsFragment givingCouponsFragment = new GivingCouponsFragment();
				switchContentAndAddToBackStack(givingCouponsFragment, "GivingCouponsFragment");
				break;
			case R.id.tv_type_all:
				mTv_type_all.setSelected(true);
				mTv_type_enough.setSelected(false);
				mTv_type_preferential.setSelected(false);
				type_position = "";
				break;
			case R.id.tv_type_preferential:
				mTv_type_all.setSelected(false);
				mTv_type_enough.setSelected(false);
				mTv_type_preferential.setSelected(true);
				type_position = "2";
				break;
			case R.id.tv_type_enough:
				mTv_type_all.setSelected(false);
				mTv_type_enough.setSelected(true);
				mTv_type_preferential.setSelected(false);
				type_position = "1";

				break;
			case R.id.tv_purpose_all:
				mTv_purpose_all.setSelected(true);
				mTv_purpose_first.setSelected(false);
				mTv_purpose_logistics.setSelected(false);
				mTv_purpose_quality.setSelected(false);
				mTv_purpose_shop.setSelected(false);
				mTv_five.setSelected(false);
				purpose_position = "";
				break;
			case R.id.tv_purpose_shop:
				mTv_purpose_all.setSelected(false);
				mTv_purpose_first.setSelected(false);
				mTv_purpose_logistics.setSelected(false);
				mTv_purpose_quality.setSelected(false);
				mTv_purpose_shop.setSelected(true);
				mTv_five.setSelected(false);
				// Chip to code follows initPurposes: shop sends FIRST ("1"), logistics TWO ("2"),
				// quality THREE ("3"), first FOUR ("4") and five FIVE ("5").
				purpose_position = FIRST;
				break;
			case R.id.tv_purpose_logistics:
				mTv_purpose_all.setSelected(false);
				mTv_purpose_first.setSelected(false);
				mTv_purpose_logistics.setSelected(true);
				mTv_purpose_quality.setSelected(false);
				mTv_purpose_shop.setSelected(false);
				mTv_five.setSelected(false);
				purpose_position = TWO;
				break;
			case R.id.tv_purpose_quality:
				mTv_purpose_all.setSelected(false);
				mTv_purpose_first.setSelected(false);
				mTv_purpose_logistics.setSelected(false);
				mTv_purpose_quality.setSelected(true);
				mTv_purpose_shop.setSelected(false);
				mTv_five.setSelected(false);
				purpose_position = THREE;
				break;
			case R.id.tv_purpose_first:
				mTv_purpose_all.setSelected(false);
				mTv_purpose_first.setSelected(true);
				mTv_purpose_logistics.setSelected(false);
				mTv_purpose_quality.setSelected(false);
				mTv_purpose_shop.setSelected(false);
				mTv_five.setSelected(false);
				purpose_position = FOUR;
				break;
			case R.id.tv_five:
				mTv_five.setSelected(true);
				mTv_purpose_all.setSelected(false);
				mTv_purpose_first.setSelected(false);
				mTv_purpose_logistics.setSelected(false);
				mTv_purpose_quality.setSelected(false);
				mTv_purpose_shop.setSelected(false);
				purpose_position = FIVE;
				break;
			case R.id.tv_state_all:
				mTv_state_all.setSelected(true);
				mTv_state_pastdue.setSelected(false);
				mTv_state_unuse.setSelected(false);
				mTv_state_used.setSelected(false);
				types = "";
				break;
			case R.id.tv_state_unuse:
				mTv_state_all.setSelected(false);
				mTv_state_pastdue.setSelected(false);
				mTv_state_unuse.setSelected(true);
				mTv_state_used.setSelected(false);
				types = "0";
				break;
			case R.id.tv_state_used:
				mTv_state_all.setSelected(false);
				mTv_state_pastdue.setSelected(false);
				mTv_state_unuse.setSelected(false);
				mTv_state_used.setSelected(true);
				types = "1";
				break;
			case R.id.tv_state_pastdue:
				mTv_state_all.setSelected(false);
				mTv_state_pastdue.setSelected(true);
				mTv_state_unuse.setSelected(false);
				mTv_state_used.setSelected(false);
				types = "2";
				break;
			// Choosing all dates leaves time_position empty; complete then also clears both dates
			// because this chip is selected.
			case R.id.tv_givetime_all:
				mTv_givetime_all.setSelected(true);
				time_position = "";
				break;
			case R.id.tv_givetime_start:
				mTv_givetime_all.setSelected(false);
				// The picker writes into the start text view; the value reaches the request only
				// via complete.
				Tool.onYearMonthDayPickerToCoupons(mTv_givetime_start, getActivity());
				break;
			case R.id.tv_givetime_end:
				mTv_givetime_all.setSelected(false);
				Tool.onYearMonthDayPickerToCoupons(mTv_givetime_end, getActivity());
				break;
			// Reset restores selections and fields, takes types back from the "type" argument and
			// blanks both date texts, but sends no request; complete must still be pressed to
			// reload.
			case R.id.tv_reset:
				mTv_type_all.setSelected(true);
				mTv_type_enough.setSelected(false);
				mTv_type_preferential.setSelected(false);
				mTv_purpose_all.setSelected(true);
				mTv_purpose_first.setSelected(false);
				mTv_purpose_logistics.setSelected(false);
				mTv_purpose_quality.setSelected(false);
				mTv_purpose_shop.setSelected(false);
				mTv_five.setSelected(false);
				if ("".equals(types)) {
					mTv_state_all.setSelected(true);
					mTv_state_pastdue.setSelected(false);
					mTv_state_unuse.setSelected(false);
					mTv_state_used.setSelected(false);
				}
				mTv_givetime_all.setSelected(true);
				type_position = "";
				purpose_position = "";
				time_position = "";
				types = getArguments().getString("type");
				mTv_givetime_start.setText("");
				mTv_givetime_end.setText("");
				if ("".equals(types)) {
					mTv_state_all.setSelected(true);
					mTv_state_pastdue.setSelected(false);
					mTv_state_unuse.setSelected(false);
					mTv_state_used.setSelected(false);
				}
				break;
			case R.id.tv_complete:
				// With all dates selected both dates are sent empty whatever the pickers show;
				// otherwise the picker texts are used, and a blank one is left out of the request
				// by getList.
				if (mTv_givetime_all.isSelected()) {
					startTimeTV = "";
					endTimeTV = "";
				} else {
					startTimeTV = mTv_givetime_start.getText().toString();
					endTimeTV = mTv_givetime_end.getText().toString();
				}
				// A new filter always reloads page 0 and replaces the list before the drawer
				// closes.
				isRefresh = true;
				mPage = 0;
				getData();
				mDrawer_couponsrecord.closeDrawer(mDrawer);
				break;
			default:
				break;
		}
	}

	//网络请求 下拉刷新
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
		// Pull-to-refresh keeps the current filters and search text but restarts at page 0.
		isRefresh = true;
		mPage = 0;
		getData();
	}

	//网络请求 上拉加载
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
		// Load-more asks for the next page and appends it; returning true tells the layout a load
		// is in progress until getList ends it.
		isRefresh = false;
		mPage += 1;
		getData();
		return true;
	}

	private void getData() {
		// Search text is reused only while a search is active; if the field has since been
		// emptied, "" is sent so the name filter is dropped.
		if (isSearch) {
			String ett = ed_search.getText().toString().trim();
			if (TextUtils.isEmpty(ett)) {
				getList("");
			} else {
				getList(ett);
			}
		} else {
			getList("");
		}
	}

	private void getList(String text) {
		// Both dates set and Tool.compare_date returning 1 is treated as a bad range: no request
		// is sent, a load-more page number is rolled back, and both indicators are stopped so the
		// layout does not stay stuck.
		if (!TextUtils.isEmpty(startTimeTV) && !TextUtils.isEmpty(endTimeTV) && Tool.compare_date(startTimeTV, endTimeTV) == 1) {
			ToastUtil.shortToast(getActivity(), "请输入正确的赠送的时间段");
			if (!isRefresh) {
				mPage -= 1;
			}
			refreshLayout.endRefreshing();
			refreshLayout.endLoadingMore();
		} else {
			AjaxParams params = new AjaxParams();
			// All filters go out on every request; empty strings stand for "all" and are sent as
			// they are, except the dates, which are added only when set.
			params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
			params.put("used", types);
			params.put("type", type_position);
			params.put("sendExplain", purpose_position);
			params.put("dateType", time_position);
			if (!TextUtils.isEmpty(startTimeTV)) {
				params.put("startTime", startTimeTV);
			}
			if (!TextUtils.isEmpty(endTimeTV)) {
				params.put("endTime", endTimeTV);
			}
			params.put("retailUserId", "");
			params.put("name", text);
			// Page number is sent as a decimal string, for example "0" for the first page.
			params.put("page", "" + mPage);
			FinalHttp fh = new FinalHttp();
			// The stored token is trimmed and sent as a bearer token in the Authorization header.
			fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
			System.out.println("======params======" + params);
			fh.post("https://supply.shop.example/preferential/supplyPreferentialList.do", params, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					showLoadingDialog();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					System.out.println("====获取优惠券列表失败=====" + t);
					// A failed load-more undoes its page increment, so the next attempt asks for
					// the same page again.
					if (!isRefresh) {
						mPage -= 1;
					}
					dismissMyDialog();
					refreshLayout.endRefreshing();
					refreshLayout.endLoadingMore();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					System.out.println("====获取优惠券列表成功=====" + t);
					// The total restarts only on a refresh; on load-more the new page's money is
					// added to the existing sum.
					if (isRefresh) {
						sumMoney = 0.00;
					}
					try {
						Gson gson = new Gson();
						Type type = new TypeToken<BasicAllResponseInfo<CouponsListInfo>>() {
						}.getType();
						BasicAllResponseInfo<CouponsListInfo> responseInfo = gson
								.fromJson(t.toString(), type);
						// Error codes are passed to AppErrorCodeUtils before the success flag is
						// checked, for both outcomes.
						AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
						if (responseInfo.success) {
							CouponsListInfo obj = responseInfo.obj;
							// Cleared only on refresh and only after a successful parse, so a
							// failed refresh leaves the old rows in place.
							if (isRefresh) {
								list.clear();
							}
							if (obj.list != null) {
								for (CouponsListItemInfo info : obj.list) {
									System.out.println("====优惠券列表成功=====" + info.money);
									// Each money string is parsed as a double; for example items
									// "10.5" and "20" make sumMoney 30.5. A value that does not
									// parse throws, jumping to the catch with earlier items of
									// that page already added.
									double moneyDouble = Double.parseDouble(info.money);
									sumMoney = sumMoney + moneyDouble;
									list.add(info);
								}
							}
							// The summary shows the item count and the total, and is hidden when
							// the total is exactly zero.
							if (sumMoney != 0.00) {
								mTv_summoney.setVisibility(View.VISIBLE);
								mTv_summoney.setText("共" + list.size() + "张，总金额￥" + String.valueOf(sumMoney));
							} else {
								mTv_summoney.setVisibility(View.GONE);
							}
						}
						// Empty result: after a non-empty search the search and top bars stay
						// visible; otherwise the bottom prompt is shown, with the give button only
						// for status "0".
						if (list.size() == 0) {
							refreshLayout.setVisibility(View.GONE);
							System.out.println("======isData========" + isData);
							System.out.println("=====type=====" + types);
							if (isData) {
								if (types.equals("0")) {
									search_layout.setVisibility(View.VISIBLE);
									top_layout.setVisibility(View.VISIBLE);
									bottom_layout.setVisibility(View.GONE);
								} else {
									refreshLayout.setVisibility(View.GONE);
									top_layout.setVisibility(View.VISIBLE);
									bottom_layout.setVisibility(View.GONE);
									search_layout.setVisibility(View.VISIBLE);
								}
							} else {
								if (types.equals("0")) {
									bottom_layout.setVisibility(View.VISIBLE);
									bt_give.setVisibility(View.VISIBLE);
									search_layout.setVisibility(View.GONE);
									top_layout.setVisibility(View.GONE);
									tv_prompt.setText("没有相关优惠券哦!");
								} else {
									bottom_layout.setVisibility(View.VISIBLE);
									bt_give.setVisibility(View.GONE);
									search_layout.setVisibility(View.GONE);
									top_layout.setVisibility(View.GONE);
									tv_prompt.setText("没有相关优惠券哦!");
								}
							}
						} else {
							// Non-empty result shows the list and top bar and hides the empty
							// prompt and search bar.
							refreshLayout.setVisibility(View.VISIBLE);
							top_layout.setVisibility(View.VISIBLE);
							bottom_layout.setVisibility(View.GONE);
							search_layout.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs on success and on parse errors alike: the dialog is dismissed, the
						// adapter redrawn and both refresh indicators ended.
						dismissMyDialog();
						adapter.notifyDataSetChanged();
						refreshLayout.endRefreshing();
						refreshLayout.endLoadingMore();

					}
				}
			});
		}
	}

	/**
	 * 关闭输入法
	 */
	public void softKeyboard() {
		// Hides the keyboard using the window of the focused view; any exception, such as when no
		// view has focus, is ignored.
		try {
			InputMethodManager mInputMethodManager = (InputMethodManager) ed_search
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	/**
	 * Puts an "全部" entry under key "0" first, then copies each dictionary entry as an unselected
	 * PopWindowInfo. With a LinkedHashMap, "0" stays first; rerunning it replaces entries by key,
	 * so no duplicates build up.
	 */
	private void ergodic(Map<String, String> starMap, Map<String, PopWindowInfo> map) {
		map.put("0", new PopWindowInfo("全部", false));
		Map.Entry entry;
		Map<String, String> typeMap = starMap;
		for (Iterator iter = typeMap.entrySet().iterator(); iter.hasNext(); ) {
			entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			map.put(key, new PopWindowInfo(entry.getValue().toString(), false));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//设置Fragment为可获取焦点
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		//设置监听
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bool = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					getActivity().getSupportFragmentManager().popBackStack();
					bool = true;
				}
				return bool;
			}
		});
	}

	@Override
	public void onConfigsSuccess(boolean b) {
		// On a successful dictionary load the three maps are refilled and the purpose chips shown;
		// on failure nothing changes.
		if (b) {
			ergodic(CouponConfigUtils.quotaTypeMap, li_time);
			ergodic(CouponConfigUtils.sendExplainListMap, li_purpose);
			ergodic(CouponConfigUtils.typeMap, li_type);
			initPurposes();
		}
	}

	private void initPurposes() {
		Map<String, String> sendExplainListMap = CouponConfigUtils.sendExplainListMap;
		// Only keys "1" to "5" reveal a chip, label it with the dictionary text and set its code;
		// other keys are ignored.
		for (Map.Entry<String, String> entry : sendExplainListMap.entrySet()) {
			if ("1".equals(entry.getKey())) {
				mTv_purpose_shop.setVisibility(View.VISIBLE);
				mTv_purpose_shop.setText(entry.getValue());
				FIRST = "1";
			} else if ("2".equals(entry.getKey())) {
				mTv_purpose_logistics.setVisibility(View.VISIBLE);
				mTv_purpose_logistics.setText(entry.getValue());
				TWO = "2";
			} else if ("3".equals(entry.getKey())) {
				mTv_purpose_quality.setVisibility(View.VISIBLE);
				mTv_purpose_quality.setText(entry.getValue());
				THREE = "3";
			} else if ("4".equals(entry.getKey())) {
				mTv_purpose_first.setVisibility(View.VISIBLE);
				mTv_purpose_first.setText(entry.getValue());
				FOUR = "4";
			} else if ("5".equals(entry.getKey())) {
				mTv_five.setVisibility(View.VISIBLE);
				mTv_five.setText(entry.getValue());
				FIVE = "5";
			}
		}
	}

	@Override
	public void onSupplyQuotaSuccess(boolean b) {

	}

	@Override
	public void onPause() {
		super.onPause();
		// The drawer is closed whenever the fragment pauses, so it is shut when the screen
		// returns.
		mDrawer_couponsrecord.closeDrawer(mDrawer);
	}
}
