// Stand-in for React Native 0.45 com.facebook.react.bridge.ReadableMap (a JS object handed to Java).
package com.facebook.react.bridge;

public interface ReadableMap {
}
