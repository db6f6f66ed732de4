// Stand-in for React Native 0.45 com.facebook.react.bridge.WritableNativeMap (backed here by a LinkedHashMap).
package com.facebook.react.bridge;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {

    public WritableNativeMap() {
    }

    @Override
    public void putString(String key, String value) {
        mMap.put(key, value);
    }
}
