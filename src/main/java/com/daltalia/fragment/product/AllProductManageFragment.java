/*
 * Hosts a product management screen whose segmented title switches between two child fragments,
 * normal and special, inside one container. The first child comes from the "type" argument and is
 * placed with replace. Later switches hide the current child and add or show the target, using the
 * type field to find the current one, so type must change only after each switch. Activity results
 * go to every child created so far, and a static flag lets another screen ask for a one-time sort
 * success toast on resume.
 */
package com.daltalia.fragment.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daltalia.adapter.viewpager.HomePagerAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.MyBaseFragment;
import com.daltalia.main.HideProductActivity;
import com.daltalia.main.R;
import com.daltalia.myview.SegmentedTitleView;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.Tool;
import com.cynovio.utils.ConfigUtils;

import java.util.ArrayList;

/*
* 商品管理
* */
public class AllProductManageFragment extends MyBaseFragment implements SegmentedTitleView.OnClickSegmentedTitleListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Argument and type value for the normal child; segment 1 maps to it.
     */
    public static final int productType = 0;

    /**
     * Argument and type value for the special child; segment 2 maps to it.
     */
    public static final int specialProductType = 1;

    /**
     * Holds which child is currently shown; switchChildContentNoAnimation reads it to pick the
     * fragment to hide, so it must still hold the old value while a switch runs.
     */
    private int type;

    private Button title_right_btn;

    private SegmentedTitleView stv_title;

    private NormalBaseProductManageFragment normalFragemnt;

    private SpecialBaseProductManageFragment specialFragemnt;

    /**
     * Static, so it outlives any one instance; onResume shows the toast once and then clears it.
     */
    public static boolean sortShow = false;

    String preferences;

    // 图片ID数组
    private int[] imageIdArray;

    private FrameLayout mFl_guide_page;

    private ViewPager mVp_guide_page;

    // 装载要显示的view
    private ArrayList<View> viewList;

    /**
     * Index of the selected guide page, set by onPageSelected and reset to 0 whenever the pager is
     * rebuilt.
     */
    private int mPosition = 0;

    @Override
    public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_manage_layout, null);
    }

    @Override
    public void onResume() {
        // Clearing the flag right after the toast limits it to one toast each time the flag is
        // set.
        if (sortShow) {
            Toast.makeText(getActivity(), "商品排序成功", Toast.LENGTH_SHORT).show();
            sortShow = false;
        }

        super.onResume();
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        title_right_btn = (Button) findView(R.id.title_right_btn);
        title_right_btn.setOnClickListener(this);

        stv_title = (SegmentedTitleView) findView(R.id.stv_title);
        stv_title.setListener(this);

        // getArguments must be non-null; a type other than 0 or 1 leaves the container empty and
        // no segment selected.
        type = getArguments().getInt("type");
        if (type == productType) {
            stv_title.setCurrentDirection(1);
            replaceNormalContent();
        } else if (type == specialProductType) {
            stv_title.setCurrentDirection(2);
            replaceSpecialContent();
        }

        mFl_guide_page = (FrameLayout) findView(R.id.fl_guide_page);
        mVp_guide_page = (ViewPager) findView(R.id.vp_guide_page);
    }

    /**
     * Builds one full-size ImageView per image ID; isShow true hides the guide overlay and false
     * shows it.
     */
    private void initViewPager(final int[] imageIdArray, boolean isShow) {
        mPosition = 0;

        if (isShow) {
            mFl_guide_page.setVisibility(View.GONE);
        } else {
            mFl_guide_page.setVisibility(View.VISIBLE);
        }

        viewList = new ArrayList<View>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);


        for (int i = 0, len = imageIdArray.length; i < len; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(imageIdArray[i]);
            viewList.add(imageView);
        }

        // 设置ViewPager的适配器
        mVp_guide_page.setAdapter(new HomePagerAdapter(viewList));
        // 设置ViewPager的滑动监听
        mVp_guide_page.setOnPageChangeListener(this);

        // Returns false so the pager still gets the touch and can swipe. Touching while on the
        // last page, such as index 2 of three images, hides the overlay and stores
        // "isProductGuide" as true.
        mVp_guide_page.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPosition == imageIdArray.length - 1) {
                    mFl_guide_page.setVisibility(View.GONE);
                    ConfigUtils.putBoolean(getActivity(), "isProductGuide", true);
                }
                return false;
            }
        });
    }

    /**
     * Segment 1 shows the normal child and 2 the special one, each created lazily; type is
     * assigned after the switch because the switch uses the previous type to find the fragment to
     * hide.
     */
    @Override
    public void onClickSegmented(int isLeft) {
        if (isLeft == 1) {
            if (normalFragemnt == null)
                normalFragemnt = new NormalBaseProductManageFragment();
            normalFragemnt.softKeyboard();

            switchChildContentNoAnimation(normalFragemnt);
            type = productType;
        } else if (isLeft == 2) {
            if (specialFragemnt == null)
                specialFragemnt = new SpecialBaseProductManageFragment();

            switchChildContentNoAnimation(specialFragemnt);
            type = specialProductType;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                // Store status "4" blocks opening the hidden-product screen and shows a dialog
                // instead.
                if ("4".equals(MyApp.getInstance().storeInfo.status)) {
                    DialogManager.storeStop(getActivity(), "店铺已被平台禁止开店，不允许开店及商品信息相关操作！", "我知道了");
                } else {
                    Tool.startOtherActivity(getActivity(), HideProductActivity.class);
                }
                break;
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 显示普通商品管理页
    private void replaceNormalContent() {
        if (normalFragemnt == null)
            normalFragemnt = new NormalBaseProductManageFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_child_content, normalFragemnt).commit();
    }

    // 显示特殊商品管理页
    private void replaceSpecialContent() {
        if (specialFragemnt == null)
            specialFragemnt = new SpecialBaseProductManageFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_child_content, specialFragemnt).commit();
    }


    /**
     * Does nothing when the target is already current. A target not yet added is added over the
     * hidden one; otherwise it is just shown, so both children keep their views between switches.
     */
    public void switchChildContentNoAnimation(Fragment to) {
        Fragment mFragemnt = null;
        if (type == 0)
            mFragemnt = normalFragemnt;
        else if (type == 1)
            mFragemnt = specialFragemnt;
        if (mFragemnt != to) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(mFragemnt).add(R.id.fl_child_content, to).commit();
            } else {
                transaction.hide(mFragemnt).show(to).commit();
            }
        }
    }

    /**
     * Each child created so far receives every result and can filter it by requestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (normalFragemnt != null)
            normalFragemnt.onActivityResult(requestCode, resultCode, data);
        if (specialFragemnt != null)
            specialFragemnt.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
