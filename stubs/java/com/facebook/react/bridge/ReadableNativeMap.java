// Stand-in for React Native 0.45 com.facebook.react.bridge.ReadableNativeMap (backed here by a LinkedHashMap instead of native memory).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {

    protected final Map<String, Object> mMap = new LinkedHashMap<>();

    /** The map as JS would pass it to a native method. */
    public ReadableNativeMap(Map<String, Object> map) {
        mMap.putAll(map);
    }

    protected ReadableNativeMap() {
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mMap);
    }
}
