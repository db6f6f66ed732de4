/*
 * Hosts a three-tab message screen made of three CombinationView tabs and a ViewPager whose pages
 * are list fragments built by the adapter from getAdapter. Tapping a tab moves the pager. Swiping
 * fires mPagerListener, which highlights the matching tab and posts that page's load runnable on
 * handler after 300 ms. The title's right button is shared by all pages: a tap hands it to the
 * current page's onEditorMsgCallback, and isEditorState then sets its text from that page's
 * isEditor flag and list size. The page fields are filled by the adapter, so every listener that
 * dereferences them relies on the pager having built that page first.
 */
package com.daltalia.fragment.mymessage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;
import com.daltalia.myview.CombinationView;
import com.umeng.analytics.MobclickAgent;

/*
 * 我的消息
 */
public class MyMessageFragment extends BaseTitleFinishFragment implements View.OnClickListener {
    private Button title_left_btn;
    private TextView title_text_tv;
    public TextView title_right_btn;

    private CombinationView rb_all_msg;
    private CombinationView rb_order_msg;
    private CombinationView rb_system_msg;
    private ViewPager vp_content;

    /**
     * Pager positions: 0 (systemMessage) holds AllMessageListFragment and the rb_all_msg tab, 1
     * holds OrderFormMessageListFragment and rb_order_msg, and 2 (allFormMessage) holds
     * SystemMessageListFragment and rb_system_msg. Every switch below relies on this mapping.
     */
    public static final int systemMessage = 0;
    public static final int orderFormMessage = 1;
    public static final int allFormMessage = 2;

    public static final int all = -1;


    /**
     * Live page instances, written by the adapter's getListFragment and instantiateItem and read
     * by the page listener, onClick and isEditorState.
     */
    private AllMessageListFragment allMessageListFragment;
    private OrderFormMessageListFragment orderFormMessageListFragment;
    private SystemMessageListFragment systemMessageListFragment;
    private final String mPageName = "我的消息";

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        // With a null root, the layout's top-level layout_ attributes have no parent to be applied
        // against.
        return inflater.inflate(R.layout.fragment_my_message_layout, null);
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        // Binds the title bar and tabs and sets the starting look to tab 0 selected and the other
        // two grey, which matches the pager's default first page because setCurrentItem is not
        // called here.
        title_left_btn = (Button) findView(R.id.title_left_btn);
        title_text_tv = (TextView) findView(R.id.title_text_tv);
        title_text_tv.setText(getString(R.string.my_message));
        title_right_btn = (TextView) findView(R.id.title_right_btn);
        title_right_btn.setText("编辑");
        title_right_btn.setOnClickListener(this);

        title_left_btn.setOnClickListener(this);
        rb_all_msg = (CombinationView) findView(R.id.rb_all_msg);
        rb_order_msg = (CombinationView) findView(R.id.rb_order_msg);
        rb_system_msg = (CombinationView) findView(R.id.rb_system_msg);
        vp_content = (ViewPager) findView(R.id.vp_content);

        rb_all_msg.setText("全部");
        rb_order_msg.setText("订单");
        rb_system_msg.setText("系统");

        rb_all_msg.setSelectedBackground(getResources().getColor(R.color.title_bg));
        rb_all_msg.setVisibility(true);
        rb_order_msg.setUncheckBackground(getResources().getColor(R.color.gray));
        rb_order_msg.setVisibility(false);
        rb_system_msg.setUncheckBackground(getResources().getColor(R.color.gray));
        rb_system_msg.setVisibility(false);
        vp_content.setAdapter(getAdapter());

        // 让ViewPager在当前页两侧各保留两个页面，三个页面都不会被销毁
        vp_content.setOffscreenPageLimit(2);
        // The listener is added after setAdapter, so the starting page 0 never reaches it; that is
        // why tab 0 is styled by hand above.
        vp_content.addOnPageChangeListener(mPagerListener);
    }

    @Override
    public void initListener(View... view) {
        // The rb_ fields are assigned in loadData, so this only works once loadData has run.
        rb_all_msg.setOnClickListener(this);
        rb_order_msg.setOnClickListener(this);
        rb_system_msg.setOnClickListener(this);

    }

    /**
     * Restyles the tabs for the newly selected page, then runs that page's load runnable after 300
     * ms and re-syncs the title button text. For example, swiping to position 1 highlights
     * rb_order_msg, greys the other two tabs and posts orderFormMessageListFragment.orderRunnable.
     */
    private ViewPager.SimpleOnPageChangeListener mPagerListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case systemMessage:
                    rb_all_msg.setSelectedBackground(getResources().getColor(R.color.title_bg));
                    rb_all_msg.setVisibility(true);
                    rb_order_msg.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_order_msg.setVisibility(false);
                    rb_system_msg.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_system_msg.setVisibility(false);
                    handler.postDelayed(allMessageListFragment.allRunnable, 300);
                    isEditorState(systemMessage);
                    break;

                case orderFormMessage:
                    rb_order_msg.setSelectedBackground(getResources().getColor(R.color.title_bg));
                    rb_order_msg.setVisibility(true);
                    rb_all_msg.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_all_msg.setVisibility(false);
                    rb_system_msg.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_system_msg.setVisibility(false);
                    handler.postDelayed(orderFormMessageListFragment.orderRunnable, 300);
                    isEditorState(orderFormMessage);
                    break;

                case allFormMessage:
                    rb_system_msg.setSelectedBackground(getResources().getColor(R.color.title_bg));
                    rb_system_msg.setVisibility(true);
                    rb_all_msg.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_all_msg.setVisibility(false);
                    rb_order_msg.setUncheckBackground(getResources().getColor(R.color.gray));
                    rb_order_msg.setVisibility(false);
                    handler.postDelayed(systemMessageListFragment.sysRunnable, 300);
                    isEditorState(allFormMessage);
                    break;


            }
        }
    };

    private FragmentPagerAdapter getAdapter() {
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            // Holds only the last value returned by getListFragment; the outer fields are what
            // keep each page.
            BaseMyMessageListFragment fragment = null;

            // Creates each page fragment at most once and keeps it in the outer fields, which the
            // click and page listeners dereference. Those fields are set when the pager builds or
            // restores a page, so they stay null for a page the pager has not built yet. Positions outside 0 to 2
            // return null.
            private BaseMyMessageListFragment getListFragment(int position) {

                switch (position) {
                    case systemMessage:
                        if (allMessageListFragment == null) {
                            allMessageListFragment = new AllMessageListFragment();
                        }
                        fragment = allMessageListFragment;
                        break;

                    case orderFormMessage:
                        if (orderFormMessageListFragment == null) {
                            orderFormMessageListFragment = new OrderFormMessageListFragment();
                        }
                        fragment = orderFormMessageListFragment;
                        break;

                    case allFormMessage:
                        if (systemMessageListFragment == null) {
                            systemMessageListFragment = new SystemMessageListFragment();
                        }
                        fragment = systemMessageListFragment;
                        break;

                    default:
                        fragment = null;
                        break;
                }
                return fragment;

            }

            @Override
            public Fragment getItem(int position) {
                return getListFragment(position);
            }

            @Override
            public int getCount() {
                // Fixed at three pages, matching the three position constants 0 to 2.
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem returns the fragment the child FragmentManager already
                // holds under this pager's tag when one exists, for example after a state restore,
                // and calls getItem only otherwise. The field is therefore reassigned from the
                // returned item so it points at the fragment actually shown.
                Object item = super.instantiateItem(container, position);
                switch (position) {
                    case systemMessage:
                        allMessageListFragment = (AllMessageListFragment) item;
                        break;
                    case orderFormMessage:
                        orderFormMessageListFragment = (OrderFormMessageListFragment) item;
                        break;
                    case allFormMessage:
                        systemMessageListFragment = (SystemMessageListFragment) item;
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
            case R.id.title_left_btn:
                getActivity().finish();

                break;

            case R.id.rb_all_msg:
                // setCurrentItem to the page already shown does not fire onPageSelected, so the
                // text sync is also called here directly.
                vp_content.setCurrentItem(systemMessage);
                isEditorState(systemMessage);
                break;

            case R.id.rb_order_msg:
                vp_content.setCurrentItem(orderFormMessage);
                isEditorState(orderFormMessage);

                break;

            case R.id.rb_system_msg:
                vp_content.setCurrentItem(allFormMessage);
                isEditorState(allFormMessage);
                break;
            case R.id.title_right_btn:
                // The shared title button is passed to the current page, which toggles its own
                // edit mode; isEditorState then reads that page's updated isEditor flag to pick
                // the text.
                int currentItem = vp_content.getCurrentItem();
                if (currentItem == systemMessage) {
                    allMessageListFragment.onEditorMsgCallback(title_right_btn);
                    isEditorState(systemMessage);

                } else if (currentItem == orderFormMessage) {
                    orderFormMessageListFragment.onEditorMsgCallback(title_right_btn);
                    isEditorState(orderFormMessage);
                } else if (currentItem == allFormMessage) {
                    systemMessageListFragment.onEditorMsgCallback(title_right_btn);
                    isEditorState(allFormMessage);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Sets the title button to 取消 only when the page is editing and has at least one item, and to
     * 编辑 when it is not editing. When the page is editing but its list is empty, the text is left
     * as it was; OrderFormMessageListFragment reaches that state when edit is tapped on an empty
     * list.
     */
    public void isEditorState(int type) {
        switch (type) {
            case systemMessage://所有的
                if (allMessageListFragment.isEditor) {
                    if (allMessageListFragment.li_content.size() > 0) {
                        title_right_btn.setText("取消");
                    }
                } else {
                    title_right_btn.setText("编辑");
                }


                break;


            case orderFormMessage:
                if (orderFormMessageListFragment.isEditor) {
                    if (orderFormMessageListFragment.li_content.size() > 0) {
                        title_right_btn.setText("取消");
                    }
                } else {
                    title_right_btn.setText("编辑");
                }


                break;
            case allFormMessage:
                if (systemMessageListFragment.isEditor) {
                    if (systemMessageListFragment.li_content.size() > 0) {
                        title_right_btn.setText("取消");
                    }
                } else {
                    title_right_btn.setText("编辑");
                }

                break;
            default:
                break;
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Page start and end are reported to the analytics agent under mPageName, paired across
        // resume and pause.
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }


}
