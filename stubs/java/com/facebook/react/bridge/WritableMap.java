// Stand-in for React Native 0.45 com.facebook.react.bridge.WritableMap (a JS object built in Java).
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);
}
