/*
 * Forwards MyBaseFragment's initView and initData to the subclass's initViews and loadData. First,
 * any TitleView in the layout has its back handling set with true through setBackFinishOrPopBack.
 */
package com.daltalia.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.daltalia.combination.TitleView;
import com.daltalia.main.R;

/**
 * 基类 (自定义 titleview ) 点击标题back按钮关闭activity页面
 *
 */
public abstract class BaseTitleFinishFragment extends MyBaseFragment {

    public TitleView titleView;

    @Override
    public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
        return initViews(inflater, savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        titleView = (TitleView) findView(R.id.titleView);
        // A layout without titleView skips this setup, and loadData is still called.
        if (titleView != null) {
            titleView.setBackFinishOrPopBack(true, activity);
        }

        loadData(savedInstanceState, view);
    }

    public abstract View initViews(LayoutInflater inflater, Bundle savedInstanceState);

    public abstract void loadData(Bundle savedInstanceState, View... view);

}
