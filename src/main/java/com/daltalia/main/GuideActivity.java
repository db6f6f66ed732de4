/*
 * Shows three full-screen guide images in a swipeable pager. The start text and the last image
 * share one click handler that records that the guide was seen, opens LoadRNActivity and closes
 * this screen. initData calls loadData first because the pager adapter is built from the image
 * list it creates.
 */
package com.daltalia.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.utils.Tool;
import com.cynovio.adapter.BasePagerAdapter;
import com.cynovio.base.BaseFragmentActivity;
import com.cynovio.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GuideActivity extends BaseFragmentActivity implements View.OnClickListener{

    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private List<ImageView> imagerList;
    private TextView startTv;
    private PagerAdapter adapter;

    /**
     * 返回一个可以添加到视图容器中显示的View,如xml布局文件等
     *
     * @param savedInstanceState
     * @return
     */
    @Override
    public View initView(Bundle savedInstanceState) {
        return View.inflate(this,R.layout.guide_layout,null);
    }

    /**
     * @param view 是initView方法返回的View
     */
    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        startTv = (TextView) findView(R.id.guide_start_tv);
        pointLayout = (LinearLayout) findView(R.id.guide_point_layout);
        viewPager = (ViewPager) findView(R.id.guide_viewpager);
        loadData();
        adapter = new BasePagerAdapter<ImageView>(imagerList);
        viewPager.setAdapter(adapter);
        startTv.setOnClickListener(this);
    }

    private void loadData() {
        imagerList = new ArrayList<>();
        int [] imgs = new int[]{R.drawable.guide_one,R.drawable.guide_two,R.drawable.guide_three};
        for (int i=0;i<imgs.length;i++){
            ImageView imageView = new ImageView(this);
            // Each drawable is decoded to a Bitmap and set as the view's background, so the image
            // stretches to the page size.
            imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), imgs[i])));
            // Only the last page takes taps, so the earlier pages can only be swiped past.
            if (i == imgs.length-1){
                imageView.setOnClickListener(this);
            }
            imagerList.add(imageView);
        }
    }

    @Override
    public void onClick(View v) {
        Tool.startOtherActivityToLeftOut(this, LoadRNActivity.class);
        ConfigUtils.putBoolean(this,"isOpenGuide",true);
        finish();
    }

    /**
     * 设置点
     */
    public void setPoint(){
        for (int i=0;i<imagerList.size();i++){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(25, 25);
            if (i!=0){
                layoutParams.leftMargin=15;
            }
            View view = new View(this);
            int id = (i==0)?R.drawable.ring_select_state:R.drawable.ring_no_select_state;
            view.setBackgroundResource(id);
            view.setLayoutParams(layoutParams);
            pointLayout.addView(view);
        }
    }

    /**
     * Starts the guide from any Context with a plain Intent that carries no extras.
     */
    public static void actionStart(Context context, Map<String, ?> datas) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }
}
