// Stand-in for React Native 0.45 com.facebook.react.ReactNativeHost: holds the app's ReactInstanceManager.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.cxxbridge.JSBundleLoader;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            String jsBundleFile = getJSBundleFile();
            mReactInstanceManager = new ReactInstanceManager(mApplication, jsBundleFile != null
                    ? JSBundleLoader.createFileLoader(jsBundleFile)
                    : JSBundleLoader.createAssetLoader("assets://index.android.bundle"), getPackages());
        }
        return mReactInstanceManager;
    }

    /** The bundle on disk to run; null runs the one in the APK assets. */
    protected String getJSBundleFile() {
        return null;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
