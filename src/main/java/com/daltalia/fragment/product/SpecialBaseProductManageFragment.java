/*
 * Hosts a three-page screen for managing special-price products: all products, on-shelf (上架)
 * products and off-shelf (下架) products, each shown as a child fragment inside a NoScrollViewPager.
 * initData binds the views and builds the pager. initListener uses those bound views, so it must
 * run after initData. localposition holds the current page index, set by the page listener, and it
 * decides which child receives search text, refresh requests and edit toggles. Edit mode is kept
 * in the status flag. The edit button hands the current flag to the visible child, and
 * onEditCallBack passes a new value through setStatusChangeText, which relabels the button and
 * locks or unlocks the three tabs.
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
import android.view.inputmethod.EditorInfo;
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

/**
 * 描述 特价商品管理
 */
public class SpecialBaseProductManageFragment extends BaseFragment implements View.OnClickListener, EditCallBack {

    public RadioGroup radioGroup;
    private CombinationView rb_all;
    private CombinationView rb_putaway;
    private CombinationView rb_sold_out;
    public Button btn_statusChange;
    public EditText bt_search;
    public TextView btn_search_icon;
    public Button btn_hand_sort;
    private NoScrollViewPager id_viewpager;

    /**
     * True while edit mode is on. While it is true the button reads 保存 (save) and the tabs cannot
     * be clicked. While it is false the button reads 编辑 (edit).
     */
    public boolean status = false;

    /**
     * These three constants serve as pager positions, as the switch cases in the adapter and
     * listeners, and as the values compared against localposition, so their order must match
     * getCount and the order of the children.
     */
    public final static int allProduct = 0;
    public final static int putAwayProduct = 1;
    public final static int soldOutProduct = 2;

    /**
     * Cached references to the three pages. Search, refresh and edit calls are forwarded to these
     * cached instances, and instantiateItem keeps them pointing at the fragments the pager
     * actually shows.
     */
    private SpecialAllProductFragment specialAllProductFragment;
    private SpecialPutawayProductFragment specialPutawayProductFragment;
    private SpecialSoldOutProductFragment specialSoldOutProductFragment;

    private String isNewStock;

    public SpecialBaseProductManageFragment() {
    }

    @Override
    public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_base_layout, null);
        return view;
    }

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
        // This initial styling repeats the allProduct branch of mPagerListener. Selecting page 0
        // while the pager is already on page 0 does not fire onPageSelected, so the tabs must be
        // styled here by hand.
        rb_all.setSelectedBackground(getResources().getColor(R.color.title_bg));
        rb_putaway.setSelectedBackground(getResources().getColor(R.color.gray));
        rb_sold_out.setUncheckBackground(getResources().getColor(R.color.gray));
        rb_all.setVisibility(true);
        rb_putaway.setVisibility(false);
        rb_sold_out.setVisibility(false);

        rb_all.setOnClickListener(onClick);
        rb_putaway.setOnClickListener(onClick);
        rb_sold_out.setOnClickListener(onClick);

        //viewpager
        id_viewpager = (NoScrollViewPager) findView(R.id.id_viewpager);
        // The adapter is built on the child fragment manager, so the pages belong to this fragment
        // rather than to the activity.
        PagerAdapter mAdapter = getAdapter();
        id_viewpager.setAdapter(mAdapter);
        // A limit of 2 with three pages keeps every page within reach of any other. Each child
        // therefore stays instantiated, and the cached references stay valid after a page switch.
        id_viewpager.setOffscreenPageLimit(2);
        id_viewpager.addOnPageChangeListener(mPagerListener);
        id_viewpager.setCurrentItem(allProduct);
    }

    /**
     * Tab clicks move the pager and then ask that page to reload its data. This relies on
     * instantiateItem having already filled the matching cached field.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.rb_all:
                    id_viewpager.setCurrentItem(allProduct);
                    specialAllProductFragment.onRefreshData();
                    break;
                case R.id.rb_putaway:
                    id_viewpager.setCurrentItem(putAwayProduct);
                    specialPutawayProductFragment.onRefreshData();
                    break;
                case R.id.rb_sold_out:
                    id_viewpager.setCurrentItem(soldOutProduct);
                    specialSoldOutProductFragment.onRefreshData();
                    break;
            }

        }
    };

    /**
     * Starts at 0 to match the first page. Only onPageSelected changes it afterwards.
     */
    public int localposition = 0;
    @Override
    public void initListener(View... view) {
        bt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String mSearch = charSequence.toString();
                // The length is checked before trimming, so text made only of spaces still shows
                // the clear icon.
                if (mSearch.length() > 0) {
                    btn_search_icon.setVisibility(View.VISIBLE);
                } else {
                    btn_search_icon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_search_icon.setOnClickListener(this);
        btn_statusChange.setOnClickListener(this);


        // Handles only the keyboard's search action. For example, pressing search on page 1 sends
        // the trimmed text to the on-shelf page and then hides the keyboard.
        bt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Any exception from the child or from hiding the keyboard is printed. The
                    // action still returns true.
                    try {
                        if (localposition == allProduct) {
                            String mSearch = bt_search.getText().toString().trim();
                            specialAllProductFragment.searchProduct(mSearch);
                        }
                        else if(localposition == putAwayProduct){
                            String mSearch = bt_search.getText().toString().trim();
                            specialPutawayProductFragment.searchProduct(mSearch);
                        }
                        else if(localposition == soldOutProduct){
                            String mSearch = bt_search.getText().toString().trim();
                            specialSoldOutProductFragment.searchProduct(mSearch);
                        }
                        softKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true consumes the search action. Every other action returns false
                    // and falls through to the default editor handling.
                    return true;
                }
                return false;
            }
        });
        btn_hand_sort.setOnClickListener(this);
    }


    /**
     * The flag is stored before the null check, so a status that arrives before the views are
     * bound is still remembered. The button label and the tab locks are applied only once
     * btn_statusChange exists.
     */
    public void setStatusChangeText(boolean status) {
        this.status = status;
        if (null == btn_statusChange)
            return;
        // In edit mode the three tabs stop accepting clicks, so the user cannot move to another
        // page while edits are pending.
        if (this.status) {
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
    private PagerAdapter getAdapter() {
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Must equal the number of position constants. A larger count would reach getItem
                // with no matching case and return null.
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A restored page is reused without getItem, so the cached fields follow the
                // instance actually shown.
                Object item = super.instantiateItem(container, position);
                // Each cast assumes the page at that position was created by getItem with the
                // matching type. The order here and in getItem must stay the same.
                switch (position) {
                    case allProduct:
                        specialAllProductFragment = (SpecialAllProductFragment) item;
                        break;
                    case putAwayProduct:
                        specialPutawayProductFragment = (SpecialPutawayProductFragment) item;
                        break;
                    case soldOutProduct:
                        specialSoldOutProductFragment = (SpecialSoldOutProductFragment) item;
                        break;
                }
                return item;
            }

            @Override
            public Fragment getItem(int position) {
                // Builds each page only when its cached field is still empty. Each page receives
                // this host fragment and its own string argument: "-1", "1" or "0".
                Fragment fragment = null;
                switch (position) {
                    case allProduct:
                        if (null == specialAllProductFragment)
                            specialAllProductFragment = new SpecialAllProductFragment(SpecialBaseProductManageFragment.this,"-1");
                        fragment = specialAllProductFragment;
                        break;
                    case putAwayProduct:
                        if (null == specialPutawayProductFragment)
                            specialPutawayProductFragment = new SpecialPutawayProductFragment(SpecialBaseProductManageFragment.this,"1");
                        fragment = specialPutawayProductFragment;
                        break;
                    case soldOutProduct:
                        if (null == specialSoldOutProductFragment)
                            specialSoldOutProductFragment = new SpecialSoldOutProductFragment(SpecialBaseProductManageFragment.this,"0");
                        fragment = specialSoldOutProductFragment;
                        break;
                }

                return fragment;
            }
        };

        return mAdapter;
    }

    /**
     * Records the new position for search and edit dispatch. It then highlights the chosen tab
     * with title_bg, greys the other two, and sets the visibility flag so that only the selected
     * tab's flag is true.
     */
    private ViewPager.SimpleOnPageChangeListener mPagerListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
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

    /**
     * Handles the clear icon, the manual-sort button and the edit/save button, which are
     * registered in initListener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search_icon:
                btn_search_icon.setVisibility(View.GONE);
                // Clearing the text also triggers onTextChanged with empty text, which hides the
                // icon again.
                bt_search.setText("");
                break;
            case R.id.btn_hand_sort:
                // When the store status equals "4", both the sort action and the edit action are
                // replaced by the store-stop dialog.
                if ("4".equals(MyApp.getInstance().storeInfo.status)) {
                    DialogManager.storeStop(getActivity(), "店铺已被平台禁止开店，不允许开店及商品信息相关操作！", "我知道了");
                } else {
                    Intent intent = new Intent();

                    // Opens ProductSortActivity with TYPE set to "2" and a slide-left transition.
                    intent.putExtra("TYPE", "2");
                    intent.setClass(getActivity(), ProductSortActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                break;
            case R.id.btn_statusChange:
                if ("4".equals(MyApp.getInstance().storeInfo.status)) {
                    DialogManager.storeStop(getActivity(), "店铺已被平台禁止开店，不允许开店及商品信息相关操作！", "我知道了");
                } else {
                    isNewStock = "false";
                    // Passes the current edit flag to the child on the visible page only. The
                    // other pages are not told.
                    if(localposition== allProduct){
                        specialAllProductFragment.onEditListen(status);
                    }
                    else if(localposition == putAwayProduct){
                        specialPutawayProductFragment.onEditListen(status);
                    }
                    else if(localposition == soldOutProduct){
                        specialSoldOutProductFragment.onEditListen(status);
                    }
                }
                break;
        }
    }

    /**
     * 收起软键盘
     */
    public void softKeyboard() {
        // Hides the keyboard using the window token of the currently focused view. If no view has
        // focus, the resulting exception is caught and nothing happens.
        try {
            InputMethodManager imm = (InputMethodManager) bt_search.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 2);
        } catch (Exception e) {
        }
    }

    /**
     * Receives a new edit status and routes it through setStatusChangeText, so the flag, the
     * button label and the tab locks are updated together.
     */
    @Override
    public void onEditCallBack(boolean status) {
            setStatusChangeText(status);
    }
}
