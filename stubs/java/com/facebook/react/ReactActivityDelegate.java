// Stand-in for React Native 0.45 com.facebook.react.ReactActivityDelegate: puts a ReactRootView for the main
// component in its activity and passes the activity's lifecycle to the ReactInstanceManager.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {

    private final Activity mActivity;
    private final String mMainComponentName;
    private ReactRootView mReactRootView;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mMainComponentName != null) {
            loadApp(mMainComponentName);
        }
    }

    protected void loadApp(String appKey) {
        mReactRootView = new ReactRootView(mActivity);
        mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), appKey, getLaunchOptions());
        mActivity.setContentView(mReactRootView);
    }

    /**
     * Unlike React Native, resume and destroy build an instance manager if none exists, and
     * destroy leaves the root view mounted.
     */
    protected void onResume() {
        getReactNativeHost().getReactInstanceManager().onHostResume(mActivity);
    }

    protected void onDestroy() {
        getReactNativeHost().getReactInstanceManager().onHostDestroy(mActivity);
    }
}
