/*
 * Gives a BGARefreshLayout the Meituan-style pull-to-refresh header, with its pull-down image,
 * release animation and refreshing animation all taken from app drawables.
 */
package com.daltalia.utils;

import android.content.Context;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.daltalia.main.R;

public class AnimationUtils {
    /**
     * Each call builds a new holder, sets its three images, and only then attaches it to the given
     * layout.
     */
    public static void listViewAnimation(Context context,
                                         BGARefreshLayout bgaRecycleViewRefreshLayout) {
        /**
         * 第一个参数为上下文 第二个参数代表是否打开下拉刷新
         */
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(
                context, true);
        refreshViewHolder
                .setPullDownImageResource(R.drawable.bga_refresh_loading01);// 初始化刷新动画
        refreshViewHolder
                .setChangeToReleaseRefreshAnimResId(R.drawable.release_refresh);// 改变时的刷新动画
        refreshViewHolder
                .setRefreshingAnimResId(R.drawable.refresh_mt_refreshing);// 加载时的刷新动画
        bgaRecycleViewRefreshLayout.setRefreshViewHolder(refreshViewHolder);// 设置刷新动画显示
    }
}
