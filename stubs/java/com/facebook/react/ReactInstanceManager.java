// Stand-in for React Native 0.45 com.facebook.react.ReactInstanceManager: no JS is run; "creating the React context"
// builds a ReactApplicationContext with the native modules of every package and tracks the resumed activity.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JSCJavaScriptExecutor;
import com.facebook.react.cxxbridge.JavaScriptExecutor;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private JSBundleLoader mBundleLoader;
    private JavaScriptExecutor.Factory mJavaScriptExecutorFactory;
    private boolean mHasStartedCreatingInitialContext;
    private ReactContext mCurrentReactContext;
    private Activity mCurrentActivity;

    ReactInstanceManager(Context applicationContext, JSBundleLoader bundleLoader, List<ReactPackage> packages) {
        mApplicationContext = applicationContext;
        mBundleLoader = bundleLoader;
        mPackages = packages;
        mJavaScriptExecutorFactory = new JSCJavaScriptExecutor.Factory(JSCConfig.EMPTY.getConfigMap());
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public void createReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        recreateReactContextInBackground(mJavaScriptExecutorFactory, mBundleLoader);
    }

    /** Called by name through reflection (LoadRNActivity.reloadNow) to load a new bundle. Runs at once. */
    private void recreateReactContextInBackground(JavaScriptExecutor.Factory jsExecutorFactory, JSBundleLoader jsBundleLoader) {
        mJavaScriptExecutorFactory = jsExecutorFactory;
        mBundleLoader = jsBundleLoader;
        // Unlike React Native, the old context is only marked destroyed here, not torn down.
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy();
        }
        // Unlike React Native, no core modules are added, and the packages' JS modules and view
        // managers are never asked for; only their native modules are collected.
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        reactContext.registerNativeModules(modules);
        if (mCurrentActivity != null) {
            reactContext.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = reactContext;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /** The bundle the current context was loaded from. */
    public String getSourceUrl() {
        return mBundleLoader.getSourceUrl();
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }
}
