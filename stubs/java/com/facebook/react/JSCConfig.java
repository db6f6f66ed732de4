// Stand-in for React Native 0.45 com.facebook.react.JSCConfig (settings of the JavaScriptCore engine).
package com.facebook.react;

import com.facebook.react.bridge.WritableNativeMap;

public interface JSCConfig {

    JSCConfig EMPTY = new JSCConfig() {
        @Override
        public WritableNativeMap getConfigMap() {
            return new WritableNativeMap();
        }
    };

    WritableNativeMap getConfigMap();
}
