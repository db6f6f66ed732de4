package com.cynovio.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base: onCreateView returns the view initView builds, after initData and initListener
 * have run on it. handler runs on the main thread; its messages go to handleMessage, and
 * handler.post(this) runs run().
 */
public abstract class BaseFragment extends Fragment implements Runnable, Handler.Callback {

    /** 宿主Activity, 在onAttach中赋值 */
    protected FragmentActivity activity;
    protected Handler handler = new Handler(Looper.getMainLooper(), this);
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = initView(inflater, savedInstanceState);
        initData(savedInstanceState, rootView);
        initListener(rootView);
        return rootView;
    }

    public abstract View initView(LayoutInflater inflater, Bundle savedInstanceState);

    /** @param view 是initView方法返回的View */
    public abstract void initData(Bundle savedInstanceState, View... view);

    public void initListener(View... view) {
    }

    /** 在initView返回的视图中查找控件, 视图创建之前返回null */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void run() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
