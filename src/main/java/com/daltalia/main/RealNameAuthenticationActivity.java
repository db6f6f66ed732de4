/*
 * Opens the shared ReactHome component on the "RealNameAuthenticationPage" page through
 * MyReactDelegate.
 */
package com.daltalia.main;

import com.facebook.react.ReactActivityDelegate;
import com.daltalia.utils.MyReactDelegate;

public class RealNameAuthenticationActivity extends BaseReactActivity {

    /**
     * 返回要加载JS组件的名称。
     * */
    @Override
    protected String getMainComponentName() {
        return "ReactHome";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        //初始化页面
        return new MyReactDelegate(this, getMainComponentName(),"RealNameAuthenticationPage");
    }
}
