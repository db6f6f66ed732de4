// Stand-in for React Native 0.45 com.facebook.react.bridge.ReactContextBaseJavaModule.
package com.facebook.react.bridge;

import android.app.Activity;

/**
 * Unlike React Native, it skips BaseJavaModule, so getConstants is absent.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }
}
