/*
 * Shows an order-management screen whose four tabs (new, sorted, awaiting payment and completed
 * orders) are ChildOrderFormFragment pages in one ViewPager, switched by tapping a CombinationView
 * header or by swiping. Each child reports row taps through itemViewClick, which opens an
 * OrderFormDetailFragment wired to call refresh or onTotalAmountCallback on this instance. Those
 * callbacks edit the children's li_content lists directly and then reload or notify their
 * adapters. The title's right button opens a popup leading to confirmed orders or sales totals,
 * and a separate full-screen pager can show guide images that hide themselves once the last one is
 * touched.
 */
package com.daltalia.fragment.orderform;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltalia.adapter.viewpager.HomePagerAdapter;
import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;
import com.daltalia.main.SalesSum.SalesSumActivity;
import com.daltalia.model.OrderFormInfo;
import com.daltalia.myview.CombinationView;
import com.daltalia.utils.Tool;
import com.cynovio.utils.ConfigUtils;

import java.util.ArrayList;

/**
 * Serves as listener for its own children and for the detail screens it opens, so they call back
 * into this instance rather than into each other. The ViewPager.OnPageChangeListener it implements
 * is attached only to the guide pager; the content pager uses mPagerListener.
 */
public class OrderFormFragment extends BaseTitleFinishFragment implements View.OnClickListener, ChildOrderFormFragment.ChildOrderFormListener, OrderFormDetailFragment.RefreshViewAndDataListener, OrderFormDetailFragment.TotalAmountCallback, ViewPager.OnPageChangeListener {

    /**
     * 新订单
     */
    public static final int newOrderFormType = 0;
    /**
     * 待收款
     */
    public static final int deliverOrderFormType = 1;
    /**
     * 已完成
     */
    public static final int historyOrderFormType = 3;
    /**
     * 已分拣
     */
    public static final int confirmOrderFormType = 4;
    /**
     * Header for the new-order tab, page 0; the other three headers are for pages 1 to 3.
     */
    private CombinationView combinationView;
    private CombinationView rb_confirm;
    private CombinationView  rb_historyCombination;
    private CombinationView  rb_deliveryCombination;
    /**
     * Rebuilt on every press of the title's right button. The popup branches in onClick dismiss
     * the latest instance, which is always set by then because their views exist only inside that
     * popup.
     */
    private PopupWindow mPopupWindow;
    private ArrayList<View> viewList;
    private FrameLayout mFl_guide_page;
    private ViewPager mVp_guide_page;
    /**
     * Follows only the guide pager: it is updated by onPageSelected and reset in initViewPager,
     * and the touch handler compares it with the last image index.
     */
    private int mPosition = 0; // 当前展示的GuidePage
    private int[] imageIdArray;
    /**
     * Kept because onTotalAmountCallback receives only the amount and must find the opened order
     * again from this index.
     */
    private int position; //记录点击的待收款条目

    String preferences;
    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orderform_layout, null);
    }
    /**
     * Pages 0 to 3 are new, sorted, awaiting payment and completed, in that order. This differs
     * from the type constant values 0, 4, 1 and 3.
     */
    private ViewPager vp_content;
    /**
     * Each child is created lazily by the adapter and cached in these fields, which itemViewClick,
     * refresh and onTotalAmountCallback read directly.
     */
    private ChildOrderFormFragment newFragment;
    private ChildOrderFormFragment confirmFragment;
    private ChildOrderFormFragment deliverFragment;
    private ChildOrderFormFragment historyFragment;

    @Override
    public void loadData(Bundle savedInstanceState, View ... view) {
        titleView.setTitleText(getString(R.string.orderform_manage));
        titleView.setRightBackground(R.drawable.back_btn_confirmed);
        combinationView = (CombinationView) findView(R.id.rb_newCombination);
        combinationView.setText("新订单");
        rb_confirm = (CombinationView) findView(R.id.rb_confirm);
        rb_confirm.setText("已分拣");
        rb_historyCombination = (CombinationView) findView(R.id.rb_historyCombination);
        rb_historyCombination.setText("已完成");
        rb_deliveryCombination = (CombinationView) findView(R.id.rb_deliveryCombination);
        rb_deliveryCombination.setText("待收款");
        // The starting highlight matches page 0, which the content pager shows first;
        // mPagerListener only runs on later page changes.
        combinationView.setSelectedBackground(getResources().getColor(R.color.title_bg));
        rb_confirm.setSelectedBackground(getResources().getColor(R.color.gray));
        rb_historyCombination.setUncheckBackground(getResources().getColor(R.color.gray));
        rb_deliveryCombination.setUncheckBackground(getResources().getColor(R.color.gray));
        mFl_guide_page = (FrameLayout) findView(R.id.fl_guide_page);
        mVp_guide_page = (ViewPager) findView(R.id.vp_guide_page);

        // True is passed only for the current tab's header, the same pattern the pager listener
        // repeats for each page.
        combinationView.setVisibility(true);
        rb_confirm.setVisibility(false);
        rb_deliveryCombination.setVisibility(false);
        rb_historyCombination.setVisibility(false);
        vp_content = (ViewPager) findView(R.id.vp_content);
        vp_content.setAdapter(getAdapter());
        // With four pages, a limit of three keeps every other page alive beside the current one.
        // So all four child fields are filled as soon as the pager first lays out its pages.
        vp_content.setOffscreenPageLimit(3);
        // This listener only restyles headers and leaves mPosition alone, since that belongs to
        // the guide pager.
        vp_content.addOnPageChangeListener(mPagerListener);
        rb_confirm.setOnClickListener(onClick);
        combinationView.setOnClickListener(onClick);
        rb_historyCombination.setOnClickListener(onClick);
        rb_deliveryCombination.setOnClickListener(onClick);
        titleView.setRightButtonListener(this);
    }

    /**
     * Maps each header id to its page index. A tap only moves the pager, and the header styling
     * then follows from mPagerListener.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rb_newCombination:
                    vp_content.setCurrentItem(0);
                    break;
                case R.id.rb_confirm:
                    vp_content.setCurrentItem(1);
                    break;
                case R.id.rb_deliveryCombination:
                    vp_content.setCurrentItem(2);
                    break;
                case R.id.rb_historyCombination:
                    vp_content.setCurrentItem(3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 创建GuidePage
     */
    private void initViewPager(int[] imageIdArray, boolean isShow, String type) {
        // Starts at the first image because a new adapter is set below, and the touch check needs
        // mPosition to match the page shown.
        mPosition = 0;
        // Passing true hides the guide frame and false shows it; the pages are built either way.
        if (isShow) {
            mFl_guide_page.setVisibility(View.GONE);
        } else {
            mFl_guide_page.setVisibility(View.VISIBLE);
        }
        viewList = new ArrayList<View>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Adds one ImageView per drawable id, each filling the pager with the image as its
        // background.
        for (int i = 0, len = imageIdArray.length; i < len; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(imageIdArray[i]);
            viewList.add(imageView);
        }
        mVp_guide_page.setAdapter(new HomePagerAdapter(viewList));
        // Page changes go to this fragment's onPageSelected, which stores the index in mPosition.
        mVp_guide_page.setOnPageChangeListener(this);
        mVp_guide_page.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch while the last image is showing closes the guide and saves
                // isOrderFromGuide as true through ConfigUtils; with three images, that is when
                // mPosition is 2. Returning false leaves the event to the pager, so swiping still
                // works.
                if (mPosition == imageIdArray.length - 1) {
                    mFl_guide_page.setVisibility(View.GONE);
                    ConfigUtils.putBoolean(getActivity(), "isOrderFromGuide", true);
                }
                return false;
            }
        });
    }

    /**
     * getItem reuses a cached child when its field is set, and otherwise creates one with that
     * tab's type code. For example, page 2 gets deliverOrderFormType, whose value is 1.
     */
    private FragmentPagerAdapter getAdapter() {
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int arg) {
                switch (arg) {
                    case 0:
                        if (newFragment == null)
                            newFragment = new ChildOrderFormFragment(newOrderFormType);
                        // The listener is set again even on reuse, so a cached child always
                        // reports to this instance.
                        newFragment.setListener(OrderFormFragment.this);
                        return newFragment;
                    case 1:
                        if (confirmFragment == null)
                            confirmFragment = new ChildOrderFormFragment(confirmOrderFormType);
                        confirmFragment.setListener(OrderFormFragment.this);
                        return confirmFragment;
                    case 2:
                        if (deliverFragment == null)
                        deliverFragment = new ChildOrderFormFragment(deliverOrderFormType);
                        deliverFragment.setListener(OrderFormFragment.this);
                        return deliverFragment;
                    case 3:
                        if (historyFragment == null)
                            historyFragment = new ChildOrderFormFragment(historyOrderFormType);
                        historyFragment.setListener(OrderFormFragment.this);
                        return historyFragment;
                }
                // Only reached for an index outside 0 to 3, which a count of 4 does not produce.
                return null;
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
        return mAdapter;
    }

    @Override
    public void loadDataFinish(int hasLoadType, int hasLoadCount) {
    }

    /**
     * Reads the tapped order's retailOrderId from the child matching type, then passes it as oid,
     * along with type, to a new detail screen pushed on the back stack. New and sorted orders also
     * pass position, which comes back through refresh. Awaiting-payment orders keep the index in
     * this.position for onTotalAmountCallback instead, and completed orders pass neither.
     */
    @Override
    public void itemViewClick(int type, AdapterView<?> parent, View view,
                              int position, long id) {
        OrderFormDetailFragment orderFormDetailFragment = new OrderFormDetailFragment();
        orderFormDetailFragment.setAmountCallback(this);
        orderFormDetailFragment.setListener(this);
        Bundle bundle = new Bundle();
        if (type == newOrderFormType) {
            bundle.putString("oid", newFragment.li_content.get(position).retailOrderId);
            bundle.putInt("position", position);
        }
        else if (type == confirmOrderFormType) {
            bundle.putString("oid", confirmFragment.li_content.get(position).retailOrderId);
            bundle.putInt("position", position);
        }else if (type == deliverOrderFormType){
            this.position = position;
            bundle.putString("oid", deliverFragment.li_content.get(position).retailOrderId);
        }else if (type == historyOrderFormType){
            bundle.putString("oid", historyFragment.li_content.get(position).retailOrderId);
        }
        // Always set, so for a type matching no branch the bundle carries only type.
        bundle.putInt("type", type);
        orderFormDetailFragment.setArguments(bundle);
        switchContentAndAddToBackStack(orderFormDetailFragment);
    }

    /**
     * Handles the title's right button and both popup entries, because this instance is the click
     * listener for all three. tv_orderfrom pushes a ConfirmedOrderFragment built with 5, tv_sales
     * starts SalesSumActivity, and each then closes the popup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_btn:
                showPopupWindow();
                break;
            case R.id.tv_orderfrom:
                ConfirmedOrderFragment confirmedOrderFragment = new ConfirmedOrderFragment(5);
                switchContentAndAddToBackStack(confirmedOrderFragment);
                mPopupWindow.dismiss();
                break;
            case R.id.tv_sales:
                Tool.startOtherActivity(getActivity(), SalesSumActivity.class);
                mPopupWindow.dismiss();
                break;
            default:
                break;
        }
    }
    // 显示菜商里分为已确定订单和销售统计
    private void showPopupWindow() {
        // Builds a new popup on each call from orderfrom_popup_layout, with this fragment as the
        // click listener for both entries.
        mPopupWindow = new PopupWindow(getActivity());
        mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.orderfrom_popup_layout, null);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        TextView tv_orderfrom = (TextView) contentView.findViewById(R.id.tv_orderfrom);
        TextView tv_sales = (TextView) contentView.findViewById(R.id.tv_sales);
        tv_orderfrom.setOnClickListener(this);
        tv_sales.setOnClickListener(this);
        // Anchored below the title view, shifted right by the title width minus the popup's width
        // value set above.
        mPopupWindow.showAsDropDown(titleView, titleView.getWidth() - mPopupWindow.getWidth(), 0);
    }

    @Override
    public void refresh(int position) {
        // The detail screen returned this position, so the item leaves the new-order list here.
        // The 已分拣 tab, where the sorted order now belongs, is then reloaded.
        newFragment.li_content.remove(position);
        // Notifying after the removal keeps the list view in step with li_content, the list it
        // draws from.
        newFragment.contentAdapter.notifyDataSetChanged();
        confirmFragment.onRefreshData();
    }
    @Override
    public void onTotalAmountCallback(double totalAmount) {
        // Uses the index saved in itemViewClick to find the order that was opened. The total is
        // then written as text into every entry with the same retailOrderId, so repeated rows for
        // that order also change: a total of 128.5 becomes "128.5", and 100 becomes "100.0".
        OrderFormInfo orderFormInfo = deliverFragment.li_content.get(position);
        for (OrderFormInfo info : deliverFragment.li_content) {
            if (info.retailOrderId.equals(orderFormInfo.retailOrderId)){
                info.expectReceiveMoney = ""+totalAmount;
            }
        }
        // Without this notify, the list would keep showing the old amounts until its next redraw
        // from data.
        deliverFragment.contentAdapter.notifyDataSetChanged();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Called only by the guide pager, so mPosition tracks the guide image index, not the order
        // tab.
        mPosition = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Header taps and swipes both end here, so after loadData this is the only place header
     * styling changes. The selected page's header gets the title_bg colour and true visibility;
     * the other three get gray and false.
     */
    private ViewPager.SimpleOnPageChangeListener mPagerListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    combinationView.setSelectedBackground(getResources().getColor(R.color.title_bg));
                    rb_confirm.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_historyCombination.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_deliveryCombination.setUncheckBackground(getResources().getColor(R.color.gray));
                    combinationView.setVisibility(true);
                    rb_confirm.setVisibility(false);
                    rb_deliveryCombination.setVisibility(false);
                    rb_historyCombination.setVisibility(false);
                    break;
                case 1:
                    rb_confirm.setSelectedBackground(getResources().getColor(R.color.title_bg));
                    combinationView.setSelectedBackground(getResources().getColor(R.color.gray));
                    rb_historyCombination.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_deliveryCombination.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_confirm.setVisibility(true);
                    combinationView.setVisibility(false);
                    rb_deliveryCombination.setVisibility(false);
                    rb_historyCombination.setVisibility(false);
                    break;
                case 2:
                    rb_deliveryCombination.setSelectedBackground(getResources().getColor(R.color.title_bg));
                    rb_confirm.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_historyCombination.setUncheckBackground(getResources().getColor(R.color.gray));
                    combinationView.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_confirm.setVisibility(false);
                    combinationView.setVisibility(false);
                    rb_deliveryCombination.setVisibility(true);
                    rb_historyCombination.setVisibility(false);
                    break;
                case 3:
                    rb_historyCombination.setSelectedBackground(getResources().getColor(R.color.title_bg));
                    rb_confirm.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_deliveryCombination.setUncheckBackground(getResources().getColor(R.color.gray));
                    combinationView.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_confirm.setVisibility(false);
                    combinationView.setVisibility(false);
                    rb_deliveryCombination.setVisibility(false);
                    rb_historyCombination.setVisibility(true);
                    break;
                default:
                    break;
            }
        }
    };
}
