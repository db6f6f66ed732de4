// Stand-in for React Native 0.45 com.facebook.react.cxxbridge.JSBundleLoader: keeps where the JS bundle comes from.
package com.facebook.react.cxxbridge;

public class JSBundleLoader {

    private final String mSourceUrl;

    private JSBundleLoader(String sourceUrl) {
        mSourceUrl = sourceUrl;
    }

    public static JSBundleLoader createFileLoader(String fileName) {
        return new JSBundleLoader(fileName);
    }

    public static JSBundleLoader createAssetLoader(String assetUrl) {
        return new JSBundleLoader(assetUrl);
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }
}
