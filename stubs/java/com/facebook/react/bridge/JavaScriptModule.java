// Stand-in for React Native 0.45 com.facebook.react.bridge.JavaScriptModule (marker of interfaces implemented in JS).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
