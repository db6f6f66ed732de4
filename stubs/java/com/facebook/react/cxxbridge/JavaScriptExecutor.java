// Stand-in for React Native 0.45 com.facebook.react.cxxbridge.JavaScriptExecutor (the JS engine; none here).
package com.facebook.react.cxxbridge;

public abstract class JavaScriptExecutor {

    public interface Factory {
    }
}
