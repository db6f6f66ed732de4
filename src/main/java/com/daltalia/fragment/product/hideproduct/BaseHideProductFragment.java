/*
 * Hosts a two-page ViewPager of product lists under a search box, with page 0 served by
 * NoHideProductFragment and page 1 by HideProductFragment. The two CombinationView tabs switch
 * pages and ask that page's fragment to reload. The page-change listener records the page in
 * localposition and recolours the tabs. Pressing the search key sends the trimmed query to
 * whichever fragment localposition names, then hides the keyboard. The two fragment references
 * come from the pager adapter, so each stays null until its page is attached.
 */
package com.daltalia.fragment.product.hideproduct;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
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

import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.main.R;
import com.daltalia.myview.CombinationView;
import com.cynovio.base.BaseFragment;

public class BaseHideProductFragment extends BaseFragment implements View.OnClickListener {

    private RadioGroup radioGroup;
    private CombinationView rb_nohide;
    private CombinationView rb_hide;
    private Button hide_title_left_btn;
    private ViewPager id_viewpager;

    /**
     * Index of the page last reported by onPageSelected: 0 routes searches to the first page's
     * fragment and 1 to the second's. It starts at 0 to match the setCurrentItem(0) call in
     * initData.
     */
    public int localposition = 0;

    private EditText bt_search;
    private TextView btn_search_icon;

    @Override
    public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_basehideproduct_layout, null);
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        hide_title_left_btn = (Button) findView(R.id.hide_title_left_btn);
        hide_title_left_btn.setOnClickListener(this);
        bt_search = (EditText) findView(R.id.bt_search);
        // initEdittext uses bt_search, which is assigned on the line above, so these two lines
        // must keep this order.
        initEdittext();
        btn_search_icon = (TextView) findView(R.id.btn_search_icon);
        radioGroup = (RadioGroup) findView(R.id.radioGroup);
        rb_nohide = (CombinationView) findView(R.id.rb_nohide);
        rb_nohide.setText("未隐藏");
        rb_hide = (CombinationView) findView(R.id.rb_hide);
        rb_hide.setText("已隐藏");
        id_viewpager = (ViewPager) findView(R.id.id_viewpager);
        // The starting tab look matches page 0, and onPageSelected repeats the same four calls
        // whenever the user returns to that page.
        rb_nohide.setSelectedBackground(getResources().getColor(R.color.title_bg));
        rb_hide.setSelectedBackground(getResources().getColor(R.color.gray));
        rb_nohide.setVisibility(true);
        rb_hide.setVisibility(false);
        // Both tabs share one listener, which picks the page from the clicked view's id.
        rb_nohide.setOnClickListener(onClick);
        rb_hide.setOnClickListener(onClick);
        //适配器
        id_viewpager.setAdapter(getAdapter());
        // 设置缓存的页面数量
        id_viewpager.setOffscreenPageLimit(2);
        // 设置viewpager的滑动监听
        id_viewpager.addOnPageChangeListener(mPagerListener);
        // Selects the first page, matching the starting value of localposition and the tab colours
        // set above.
        id_viewpager.setCurrentItem(0);
    }

    //setHint
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The img src in the hint holds a drawable resource id written as decimal text, so
            // parsing it gives the id back; a non-numeric src would throw NumberFormatException.
            int rId = (Integer.parseInt(source));
            Drawable d = getResources().getDrawable(rId);
            // Html lays out an image using the drawable's bounds, so they are set to its natural
            // size; without them the icon would have no size to draw in.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };

    private void initEdittext() {
        // The hint is HTML so the search icon can sit inline before the text; the resource id is
        // put in the img src for imageGetter to read back.
        bt_search.setHint(Html.fromHtml("<img src=\"" + R.drawable.icon_state_search + "\" /> 输入搜索的菜品名称或SKU", imageGetter, null));
        bt_search.setGravity(Gravity.CENTER_VERTICAL
                | Gravity.CENTER_HORIZONTAL);
        // Makes the keyboard show a search key, whose action id is the one the editor-action
        // listener in initListener checks.
        bt_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    @Override
    public void initListener(View... view) {
        // initListener relies on bt_search and btn_search_icon having been looked up in initData.
        bt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                //判断edittext是否有字段
                if (string.length() > 0) {
                    btn_search_icon.setVisibility(View.VISIBLE);
                } else {
                    btn_search_icon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The clear icon shares the fragment's onClick with the back button.
        btn_search_icon.setOnClickListener(this);

        //回车监听
        bt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search key is consumed; any other action returns false so the default
                // editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    try {

                        // If the target fragment field is still null because its page has not been
                        // attached, the call throws; the catch swallows it and the keyboard then
                        // stays open.
                        if (localposition == 0) {
                            String input_content = bt_search.getText().toString().trim();
                            mNoHideProductFragment.searchProduct(input_content);
                        } else if (localposition == 1) {
                            String input_content = bt_search.getText().toString().trim();
                            mHideProductFragment.searchProduct(input_content);
                        }

                        // The keyboard is hidden only after the search call has returned without
                        // throwing.
                        softKeyboard();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * 收起软键盘
     */
    public void softKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) bt_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any failure here, such as the activity having no focused view, is swallowed so the
            // search still completes.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }

    }

    /**
     * Each tab jumps to its page and makes that page's fragment reload from the first page. The
     * page change then recolours the tabs through mPagerListener.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.rb_nohide:
                    id_viewpager.setCurrentItem(0);
                    mNoHideProductFragment.onRefreshData();
                    break;
                case R.id.rb_hide:
                    id_viewpager.setCurrentItem(1);
                    mHideProductFragment.onRefreshData();
                    break;
            }
        }
    };

    /**
     * Set by the adapter's getItem or instantiateItem and null until that page is first attached.
     */
    private NoHideProductFragment mNoHideProductFragment;
    private HideProductFragment mHideProductFragment;

    /**
     * Keeps localposition and the tab look in step with the visible page, whether the page was
     * changed by a swipe or by a tab click.
     */
    private ViewPager.SimpleOnPageChangeListener mPagerListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Stored before the tab update so the next search goes to the page just shown.
            localposition = position;
            switch (position) {
                case 0:
                    rb_nohide.setSelectedBackground(getResources().getColor(R.color.title_bg));
                    rb_hide.setSelectedBackground(getResources().getColor(R.color.gray));
                    rb_nohide.setVisibility(true);
                    rb_hide.setVisibility(false);
                    break;
                case 1:
                    rb_nohide.setSelectedBackground(getResources().getColor(R.color.gray));
                    rb_hide.setSelectedBackground(getResources().getColor(R.color.title_bg));

                    rb_nohide.setVisibility(false);
                    rb_hide.setVisibility(true);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Builds the adapter for the two fixed pages. getItem reuses a fragment field that is already
     * set, so each field is filled at most once by getItem.
     */
    private PagerAdapter getAdapter() {
        // FragmentPagerAdapter calls getItem only when the child FragmentManager has no fragment
        // for that position. instantiateItem therefore also sets these fields for restored ones.
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Stays null for any position other than 0 or 1, and getCount never yields such a
                // position.
                BaseXListViewFragment fragment = null;
                switch (position) {
                    case 0:
                        if (mNoHideProductFragment == null) {
                            mNoHideProductFragment = new NoHideProductFragment();
                        }
                        fragment = mNoHideProductFragment;
                        break;

                    case 1:
                        if (mHideProductFragment == null) {
                            mHideProductFragment = new HideProductFragment();
                        }
                        fragment = mHideProductFragment;
                        break;

                    default:
                        break;
                }

                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The superclass returns either the fragment the child FragmentManager already
                // holds or one just made by getItem. The cast is chosen by position.
                Object obj = super.instantiateItem(container, position);
                if (position == 0) {
                    mNoHideProductFragment = (NoHideProductFragment) obj;
                } else if (position == 1) {
                    mHideProductFragment = (HideProductFragment) obj;
                }
                return obj;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };

        return mAdapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hide_title_left_btn:
                // The back button closes the hosting activity.
                getActivity().finish();
                break;

            case R.id.btn_search_icon:
                // Clearing the text also fires onTextChanged with empty text, which hides the icon
                // as well.
                btn_search_icon.setVisibility(View.GONE);
                bt_search.setText("");
                break;
        }
    }

}
