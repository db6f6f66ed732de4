// Stand-in for React Native 0.45 com.facebook.react.ReactApplication.
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
