/*
 * Shows one billing-details screen with three tabs (all, consume, recharge) over a ViewPager whose
 * pages are ChildBillingDetailsFragment instances built for trade types 0, 1 and 2. The layout
 * comes from initViews, and loadData must run after it, because loadData looks up views in that
 * layout, sets the initial tab styling, attaches the adapter and registers the page listener and
 * click handlers. Tapping a tab calls setCurrentItem. The page listener then restyles the tabs,
 * and a swipe takes the same path. The three child fragments are cached in fields and each gets
 * this fragment through setListener. The top-left button pops the back stack.
 */
package com.daltalia.fragment.platformservice.billingdetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;
import com.daltalia.myview.CombinationView;

public class BillingDetailsFragment extends BaseTitleFinishFragment implements View.OnClickListener
{

    // - rb_all 所有类型
    public static final int allType = 0;
    // - rb_consume 消费类型
    public static final int consumeType = 1;
    // - rb_recharge 充值类型
    public static final int rechargeType = 2;
    /**
     * 标题"全部"
     */
    private CombinationView mRb_all;
    /**
     * 标题"消费"
     */
    private CombinationView mRb_consume;
    /**
     * 标题"充值"
     */
    private CombinationView mRb_recharge;
    /**
     * 内容ViewPager
     */
    private ViewPager mVp_content;
    /**
     * 左上角按钮
     */
    private Button mBillingdetails_left_btn;
    /**
     * "全部"内容Fragment
     */
    private ChildBillingDetailsFragment allTypeFragment;
    /**
     * "消费"内容Fragment
     */
    private ChildBillingDetailsFragment consumeTypeFragment;
    /**
     * "充值"内容Fragment
     */
    private ChildBillingDetailsFragment rechargeTypeFragment;


    /**
     * 页面改变监听
     */
    private ViewPager.SimpleOnPageChangeListener mPagerListener = new ViewPager.SimpleOnPageChangeListener()
    {
        // Called by the ViewPager after a swipe and after setCurrentItem from onClick, so the tab
        // styling for a page change lives only here.
        @Override
        public void onPageSelected(int position)
        {
            // Positions follow allType, consumeType and rechargeType (0, 1, 2), the same order
            // getItem builds pages in. The chosen tab gets the title_bg colour and a true
            // visibility flag, and the other two get gray and false.
            switch (position)
            {
                // "全部"被选中
                case 0:
                    mRb_all.setSelectedBackground(getResources().getColor(R.color.title_bg));
                    mRb_consume.setUncheckBackground(getResources().getColor(R.color.gray));
                    mRb_recharge.setUncheckBackground(getResources().getColor(R.color.gray));
                    mRb_all.setVisibility(true);
                    mRb_consume.setVisibility(false);
                    mRb_recharge.setVisibility(false);

                    break;
                // "消费"被选中
                case 1:
                    mRb_consume.setSelectedBackground(getResources().getColor(R.color.title_bg));
                    mRb_all.setSelectedBackground(getResources().getColor(R.color.gray));
                    mRb_recharge.setUncheckBackground(getResources().getColor(R.color.gray));
                    mRb_consume.setVisibility(true);
                    mRb_all.setVisibility(false);
                    mRb_recharge.setVisibility(false);

                    break;
                // "充值"被选中
                case 2:
                    mRb_recharge.setSelectedBackground(getResources().getColor(R.color.title_bg));
                    mRb_all.setUncheckBackground(getResources().getColor(R.color.gray));
                    mRb_consume.setUncheckBackground(getResources().getColor(R.color.gray));
                    mRb_consume.setVisibility(false);
                    mRb_all.setVisibility(false);
                    mRb_recharge.setVisibility(true);

                    break;
            }
        }

    };

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState)
    {
        // Inflated with a null root, so the layout's root element is not measured against any
        // parent here.
        return inflater.inflate(R.layout.fragment_billingdetails_layout, null);
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view)
    {
        // 左上角按钮
        mBillingdetails_left_btn = findView(R.id.billingdetails_title_left_btn);
        // 标题"全部"
        mRb_all = findView(R.id.rb_all);
        mRb_all.setText("全部");
        // 标题"消费"
        mRb_consume = findView(R.id.rb_consume);
        mRb_consume.setText("消费");
        // 标题"充值"
        mRb_recharge = findView(R.id.rb_recharge);
        mRb_recharge.setText("充值");

        // This styling mirrors the position-0 branch of the page listener. The pager opens on item
        // 0, and the listener, added below, is not called for that initial page.
        mRb_all.setSelectedBackground(getResources().getColor(R.color.title_bg));
        mRb_consume.setSelectedBackground(getResources().getColor(R.color.gray));
        mRb_recharge.setUncheckBackground(getResources().getColor(R.color.gray));
        mRb_all.setVisibility(true);
        mRb_consume.setVisibility(false);
        mRb_recharge.setVisibility(false);

        // 内容ViewPager
        mVp_content = findView(R.id.vp_billingdetails_content);
        // Three pages with an offscreen limit of 3 means no page is ever more than the limit away,
        // so each page stays attached once created and switching tabs does not rebuild a list.
        mVp_content.setAdapter(getAdapter());
        // 设置可以缓存的页面数为3
        mVp_content.setOffscreenPageLimit(3);

        // 添加页面改变监听
        mVp_content.addOnPageChangeListener(mPagerListener);

        // All three tabs and the back button share this fragment's onClick, which dispatches on
        // the view id.
        mRb_all.setOnClickListener(this);
        mRb_consume.setOnClickListener(this);
        mRb_recharge.setOnClickListener(this);

        mBillingdetails_left_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 返回
            case R.id.billingdetails_title_left_btn:
                // Pops this fragment's manager back stack, so it only returns to the previous
                // screen if this fragment was added with a back-stack entry.
                getFragmentManager().popBackStack();
                break;
            // "全部"
            case R.id.rb_all:
                // The page listener restyles the tabs after this call, so onClick only has to pick
                // the page index.
                mVp_content.setCurrentItem(allType);
                break;
            // "消费"
            case R.id.rb_consume:
                mVp_content.setCurrentItem(consumeType);
                break;
            // "充值"
            case R.id.rb_recharge:
                mVp_content.setCurrentItem(rechargeType);
                break;
        }
    }

    /**
     * Built on the child fragment manager, so the pages are nested fragments owned by this
     * fragment.
     */
    private FragmentPagerAdapter getAdapter()
    {
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getChildFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                ChildBillingDetailsFragment fragment = null;

                switch (position)
                {
                    // "全部"
                    case 0:
                        // Each type's fragment is built once and kept in a field. setListener runs
                        // on every getItem call, so a reused fragment is pointed at this parent
                        // again.
                        if (allTypeFragment == null)
                        {
                            allTypeFragment = new ChildBillingDetailsFragment(allType);
                        }

                        // 传递监听
                        allTypeFragment.setListener(BillingDetailsFragment.this);

                        fragment = allTypeFragment;

                        break;
                    // "消费"
                    case 1:
                        if (consumeTypeFragment == null)
                        {
                            consumeTypeFragment = new ChildBillingDetailsFragment(consumeType);
                        }

                        // 传递监听
                        consumeTypeFragment.setListener(BillingDetailsFragment.this);

                        fragment = consumeTypeFragment;

                        break;
                    // "充值"
                    case 2:
                        if (rechargeTypeFragment == null)
                        {
                            rechargeTypeFragment = new ChildBillingDetailsFragment(rechargeType);
                        }

                        // 传递监听
                        rechargeTypeFragment.setListener(BillingDetailsFragment.this);

                        fragment = rechargeTypeFragment;

                        break;
                }

                // Null only for a position outside 0–2, which a count of 3 keeps the pager from
                // requesting.
                return fragment;
            }

            @Override
            public int getCount()
            {
                return 3;
            }
        };

        return mAdapter;
    }

}
