/*
 * Feeds a ViewPager with one ImageView per page; instantiateItem builds it and destroyItem removes
 * it. With two or more images, the count is Integer.MAX_VALUE and each page maps to image position
 * % size, so the pager can be swiped without end. With one image or none, the count is the real
 * size. Each image view carries its own click handler, which passes the item's link to the
 * listener set through setPageClick.
 */
package com.daltalia.adapter.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltalia.app.MyApp;
import com.daltalia.main.R;
import com.daltalia.model.GuidImgInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页顶部轮播图适配器. With more than one image the pager runs endlessly: page n shows image
 * n % size. An imgUrl of "-1" shows the built-in default image. A click reports the image's link.
 */
public class CyclePagerAdapter extends PagerAdapter {

    public interface OnPageClickListener {
        void onPageClick(String url);
    }

    private Context mContext;
    private List<GuidImgInfo> li_img;
    private OnPageClickListener listener;

    public CyclePagerAdapter(Context mContext, List<GuidImgInfo> li_img) {
        this.mContext = mContext;
        this.li_img = li_img;
    }

    public void setPageClick(OnPageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // For 3 images the pager sees 2147483647 pages, and page 7 shows image 7 % 3 = 1.
        return li_img.size() > 1 ? Integer.MAX_VALUE : li_img.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after notifyDataSetChanged, so new images replace the old ones.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulo keeps the index inside the list for every page number that getCount allows.
        final GuidImgInfo info = li_img.get(position % li_img.size());
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A null imgUrl also falls back to the default image.
        if (info.imgUrl == null || "-1".equals(info.imgUrl)) {
            imageView.setImageResource(R.drawable.default_image);
        } else {
            ImageLoader.getInstance().displayImage("http://image.example/supply/guide/" + info.imgUrl, imageView,
                    MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so a listener set after the page
                // was built still gets the click.
                if (listener != null) {
                    listener.onPageClick(info.link);
                }
            }
        });
        // The view must be added to the container and also returned, because the returned object
        // is what isViewFromObject compares.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are never reused: instantiateItem always builds a new view, so removing this one
        // is enough.
        container.removeView((View) object);
    }
}
