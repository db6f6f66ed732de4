/*
 * Base for screens built around an XListView with id xlv_content. initData wires the list before
 * the subclass's loadData runs, and load-more starts disabled. Each pull gesture raises a flag and
 * calls the subclass's onRefreshData or onLoadMoreData. The subclass calls finishLoadData once its
 * request succeeds or fails, which clears whichever indicator was raised.
 */
package com.daltalia.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.daltalia.main.R;
import com.daltalia.myview.XListView;

/**
 * 基类 XListView
 *
 */
public abstract class BaseXListViewFragment extends MyBaseFragment implements XListView.IXListViewListener {

    public boolean isPullRefleshing = false; // 是否正在刷新
    public boolean isPullLoading = false; // 是否正在加载
    public boolean isLoading = false; // 是否正在请求数据
    public int currentPage = 0; // 加载页码
    public XListView xlv_content; // 可加载的容器

    @Override
    public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
        return initViews(inflater, savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        initXListView();
        loadData(savedInstanceState, view);
    }

    public void initXListView() {
        // The result is used without a null check, so every subclass layout must contain
        // xlv_content.
        xlv_content = (XListView) findView(R.id.xlv_content);
        xlv_content.setPullLoadEnable(false); // 关闭加载更多
        xlv_content.setXListViewListener(this);
        xlv_content.setRefreshTimeText();
        try {
            System.err.println("======null==========");
        } catch (Exception e) {
        }
    }

    public abstract View initViews(LayoutInflater inflater, Bundle savedInstanceState);

    public abstract void loadData(Bundle savedInstanceState, View... view);

    /**
     * 顶部拉刷新
     */
    @Override
    public void onRefresh() {
        isPullRefleshing = true;
        onRefreshData();
    }

    /**
     * 底部拉加载
     */
    @Override
    public void onLoadMore() {
        // The flag is set before the subclass hook runs, so finishLoadData resets the footer even
        // if the hook sets the flag again.
        isPullLoading = true;
        onLoadMoreData();
    }

    public abstract void onRefreshData();

    public abstract void onLoadMoreData();

    /**
     * 关闭当前刷新和加载
     */
    public void finishLoadData() {
        // Each flag clears only its own indicator, passing 0 after a refresh and 1 after a load.
        // With neither flag set, the call does nothing.
        if (isPullRefleshing) {
            isPullRefleshing = false;
            xlv_content.setRefleahTime(0);
        }
        if (isPullLoading) {
            isPullLoading = false;
            xlv_content.setRefleahTime(1);
        }
    }
}
