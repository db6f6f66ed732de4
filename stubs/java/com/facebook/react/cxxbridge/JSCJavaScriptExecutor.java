// Stand-in for React Native 0.45 com.facebook.react.cxxbridge.JSCJavaScriptExecutor (JavaScriptCore; only its factory is kept).
package com.facebook.react.cxxbridge;

import com.facebook.react.bridge.WritableNativeMap;

public class JSCJavaScriptExecutor extends JavaScriptExecutor {

    public static class Factory implements JavaScriptExecutor.Factory {
        private final WritableNativeMap mJSCConfig;

        public Factory(WritableNativeMap jscConfig) {
            mJSCConfig = jscConfig;
        }
    }
}
