package com.cynovio.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Activity base: onCreate registers the activity (ActivityCollector under its simple class name,
 * and AppManager), shows the view initView returns, then calls initData and initListener with it.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected final String TAG = getClass().getSimpleName();
    protected Handler handler = new Handler();
    /** 由initView返回的视图 */
    protected View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(TAG, this);
        AppManager.getAppManager().addActivity(this);
        rootView = initView(savedInstanceState);
        setContentView(rootView);
        initData(savedInstanceState, rootView);
        initListener(rootView);
    }

    /** 返回一个可以添加到视图容器中显示的View */
    public abstract View initView(Bundle savedInstanceState);

    /** @param view 是initView方法返回的View */
    public abstract void initData(Bundle savedInstanceState, View... view);

    public void initListener(View... view) {
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(TAG, this);
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
