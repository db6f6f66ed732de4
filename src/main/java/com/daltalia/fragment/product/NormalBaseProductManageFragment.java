/*
 * Hosts three product list pages (all, on shelf, off shelf) in a NoScrollViewPager whose page is
 * changed only by clicks on three CombinationView tabs, and restyles the tabs whenever the page
 * changes. Search text, the sort button and the edit button are routed to whichever page
 * localposition says is showing. The pager listener keeps localposition current, and the adapter
 * caches each child page in a field. Edit state flows back from the pages through onEditCallBack,
 * which relabels the edit button and locks the tabs. initListener uses views found in initData, so
 * initData has to run first.
 */
package com.daltalia.fragment.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltalia.app.MyApp;
import com.daltalia.interfaces.EditCallBack;
import com.daltalia.main.ProductSortActivity;
import com.daltalia.main.R;
import com.daltalia.myview.CombinationView;
import com.daltalia.myview.NoScrollViewPager;
import com.daltalia.utils.DialogManager;
import com.cynovio.base.BaseFragment;

public class NormalBaseProductManageFragment extends BaseFragment implements
		View.OnClickListener, EditCallBack {

	/** 当前是否是编辑状态 */
	public boolean status = false;

	public EditText bt_search;

	public TextView btn_search_icon;

	private String isNewStock;

	public Button btn_hand_sort;

	public Button btn_statusChange;

	public RadioGroup radioGroup;

	private CombinationView rb_all;

	private CombinationView rb_putaway;

	private CombinationView rb_sold_out;
	private NoScrollViewPager id_viewpager;

	/**
	 * Tab clicks move the pager and reload that page; setCurrentItem then fires mPagerListener,
	 * which updates localposition and the tab styling.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.rb_all:
				id_viewpager.setCurrentItem(allProduct);
				allProductFragment.onRefreshData();
					break;
			case R.id.rb_putaway:
				id_viewpager.setCurrentItem(putAwayProduct);
				putawayProductFragment.onRefreshData();
					break;
			case R.id.rb_sold_out:
				id_viewpager.setCurrentItem(soldOutProduct);
				soldOutProductFragment.onRefreshData();
					break;
			default:
				break;
			}
		}
	};

	@Override
	public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_normal_base_layout, null);
	}
	/**
	 * Page indices; they match the adapter's getItem positions and the cases in mPagerListener.
	 */
	public  static final int allProduct = 0;
	public  static final int putAwayProduct = 1;
	public  static final int soldOutProduct = 2;

	@Override
	public void initData(Bundle savedInstanceState, View... view) {
		bt_search = (EditText) findView(R.id.bt_search);
		btn_search_icon = (TextView) findView(R.id.btn_search_icon);
		btn_hand_sort = (Button) findView(R.id.btn_hand_sort);
		btn_statusChange = (Button) findView(R.id.btn_statusChange);
		radioGroup = (RadioGroup) findView(R.id.radioGroup);
		rb_all = (CombinationView) findView(R.id.rb_all);
		rb_all.setText("全部");

		rb_putaway = (CombinationView) findView(R.id.rb_putaway);
		rb_putaway.setText("上架");

		rb_sold_out = (CombinationView) findView(R.id.rb_sold_out);
		rb_sold_out.setText("下架");



		// Styles the tabs for page 0 directly, because setCurrentItem(0) on a pager already at 0
		// does not report a page change.
		rb_all.setSelectedBackground(getResources().getColor(R.color.title_bg));
		rb_putaway.setSelectedBackground(getResources().getColor(R.color.gray));
		rb_sold_out.setUncheckBackground(getResources().getColor(R.color.gray));

		rb_all.setVisibility(true);
		rb_putaway.setVisibility(false);
		rb_sold_out.setVisibility(false);



		rb_all.setOnClickListener(onClick);
		rb_putaway.setOnClickListener(onClick);
		rb_sold_out.setOnClickListener(onClick);


		id_viewpager = (NoScrollViewPager) findView(R.id.id_viewpager);
		id_viewpager.setAdapter(getAdapter());
		// With three pages, a limit of 2 keeps every child alive, so the cached page fields stay
		// attached while the user switches tabs.
		id_viewpager.setOffscreenPageLimit(2);
		id_viewpager.addOnPageChangeListener(mPagerListener);
		id_viewpager.setCurrentItem(0);

	}

	@Override
	public void initListener(View... view) {
		bt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon shows only while the box has text, for example "a" shows it and
				// "" hides it.
				String string = s.toString();
				if (string.length() > 0) {
					btn_search_icon.setVisibility(View.VISIBLE);
				} else {
					btn_search_icon.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btn_search_icon.setOnClickListener(this);
		btn_statusChange.setOnClickListener(this);

		bt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// 3 为软键盘的搜索键
				if (actionId == 3) {
					try {
						// Sends the trimmed query to the visible page, so "  shoes " is searched
						// as "shoes"; any exception is printed and the action still counts as
						// handled.
						if (localposition == 0) {
							String searchStr = bt_search.getText().toString().trim();
							allProductFragment.searchProduct(searchStr);
						} else if (localposition == 1) {
							String searchStr = bt_search.getText().toString().trim();
							putawayProductFragment.searchProduct(searchStr);
						} else if (localposition == 2) {
							String searchStr = bt_search.getText().toString().trim();
							soldOutProductFragment.searchProduct(searchStr);
						}

						softKeyboard();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true consumes the search key; any other action returns false so
					// the default editor handling still runs.
					flag = true;
				} else {
					flag = false;
				}

				return flag;
			}
		});
		btn_hand_sort.setOnClickListener(this);
	}


	/** 更改编辑按钮文本 */
	public void setStatusChangeText(boolean s) {
		// While editing, the button reads Save and the tabs can't be clicked, so the page can't
		// change mid-edit. The null check covers calls that come before initData has found the
		// views.
		status = s;

		if (btn_statusChange != null) {
			if (status) {
				btn_statusChange.setText("保存");
				rb_all.setClickable(false);
				rb_putaway.setClickable(false);
				rb_sold_out.setClickable(false);
			} else {
				btn_statusChange.setText("编辑");
				rb_all.setClickable(true);
				rb_putaway.setClickable(true);
				rb_sold_out.setClickable(true);

			}
		}

	}

	private NormalAllProductFragment allProductFragment;
	private NormalPutawayProductFragment putawayProductFragment;

	private NormalSoldOutProductFragment soldOutProductFragment;

	/**
	 * Each page is built once, given this fragment and its own string argument, and kept in its
	 * field for later routing.
	 */
	private PagerAdapter getAdapter() {
		FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(
				getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				BaseProductManageFragment f = null;
				switch (position) {
				case 0:
					if (allProductFragment == null) {
							allProductFragment = new NormalAllProductFragment(NormalBaseProductManageFragment.this,"-1");
					}

					f = allProductFragment;
					break;
				case 1:
					if (putawayProductFragment == null) {
							putawayProductFragment = new NormalPutawayProductFragment(NormalBaseProductManageFragment.this,"1");
					}
					f = putawayProductFragment;
					break;
				case 2:
					if (soldOutProductFragment == null) {
							soldOutProductFragment = new NormalSoldOutProductFragment(NormalBaseProductManageFragment.this,"0");
					}
					f = soldOutProductFragment;
					break;
				default:
					break;
				}
				return f;
			}

			@Override
			public int getCount() {
				// Fixed at three pages, one for each tab constant.
				return 3;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Restored children are reused without getItem, so the cached fields are set here.
				Object item = super.instantiateItem(container, position);
				switch (position) {
				case 0:
					allProductFragment = (NormalAllProductFragment) item;
					break;
				case 1:
					putawayProductFragment = (NormalPutawayProductFragment) item;
					break;
				case 2:
					soldOutProductFragment = (NormalSoldOutProductFragment) item;
					break;
				default:
					break;
				}
				return item;
			}
		};
		return mAdapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_icon:
			// Empties the search box; that also fires onTextChanged with empty text, which hides
			// the icon again.
			btn_search_icon.setVisibility(View.GONE);
			bt_search.setText("");
			break;
		case R.id.btn_hand_sort:
			// When the store status equals "4", a blocking dialog is shown instead of opening the
			// sort screen.
			if ("4".equals(MyApp.getInstance().storeInfo.status)) {
				DialogManager.storeStop(getActivity(), "店铺已被平台禁止开店，不允许开店及商品信息相关操作！", "我知道了");
			} else {

				// Opens ProductSortActivity with TYPE "1" and a slide-in transition.
				Intent intent = new Intent();
				intent.putExtra("TYPE", "1");
				intent.setClass(getActivity(), ProductSortActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);

			}
			break;
		case R.id.btn_statusChange:
			if ("4".equals(MyApp.getInstance().storeInfo.status)) {
				DialogManager.storeStop(getActivity(), "店铺已被平台禁止开店，不允许开店及商品信息相关操作！", "我知道了");
			} else {
				// Never changes status itself. The current value goes to the visible page, and the
				// label changes only when that page calls back through onEditCallBack.
				isNewStock = "false";
				if(localposition==allProduct){
					allProductFragment.onEditListen(status);
				}else if(localposition==putAwayProduct){
					putawayProductFragment.onEditListen(status);
				}else if(localposition==soldOutProduct){
					soldOutProductFragment.onEditListen(status);
				}

			}
			break;
		}
	}


	private ViewPager.SimpleOnPageChangeListener mPagerListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Read by the search and edit handlers to pick the target page.
			localposition = position;
			 System.out.println("position=="+position);
			switch (position) {
			case allProduct:
				rb_all.setSelectedBackground(getResources().getColor(R.color.title_bg));
				rb_putaway.setSelectedBackground(getResources().getColor(R.color.gray));
				rb_sold_out.setUncheckBackground(getResources().getColor(R.color.gray));

				rb_all.setVisibility(true);
				rb_putaway.setVisibility(false);
				rb_sold_out.setVisibility(false);
				break;
			case putAwayProduct:
				rb_all.setSelectedBackground(getResources().getColor(R.color.gray));
				rb_putaway.setSelectedBackground(getResources().getColor(R.color.title_bg));
				rb_sold_out.setUncheckBackground(getResources().getColor(R.color.gray));

				rb_all.setVisibility(false);
				rb_putaway.setVisibility(true);
				rb_sold_out.setVisibility(false);
				break;
			case soldOutProduct:
				rb_all.setSelectedBackground(getResources().getColor(R.color.gray));
				rb_putaway.setSelectedBackground(getResources().getColor(R.color.gray));
				rb_sold_out.setUncheckBackground(getResources().getColor(R.color.title_bg));

				rb_all.setVisibility(false);
				rb_putaway.setVisibility(false);
				rb_sold_out.setVisibility(true);
				break;
			}

		}
	};

	public int localposition = 0;

	/**
	 * Hides the keyboard using the window token of the activity's focused view. If nothing has
	 * focus, the exception is swallowed and the keyboard is left as it is.
	 */
	public void softKeyboard() {
		try {
			InputMethodManager  imm = (InputMethodManager) bt_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {

		}

	}

	@Override
	public void onEditCallBack(boolean status) {
		// Lets a child page report its edit state, which updates the button text, the tab lock and
		// status.
		setStatusChangeText(status);

	}
}
