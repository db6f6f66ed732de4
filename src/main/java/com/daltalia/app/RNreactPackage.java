/*
 * Registers the native side for React Native: one RNtoAndroid module built on the given
 * application context, and no JS modules or view managers.
 */
package com.daltalia.app;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 注册原生模块，RN端通过"RNBridgeModule"调用RNtoAndroid中的方法
 */
public class RNreactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is built on each call, tied to the context React passes in.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNtoAndroid(reactContext));
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // Both lists are empty because the package exports only the native module.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
