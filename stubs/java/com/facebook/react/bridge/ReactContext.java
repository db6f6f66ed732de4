// Stand-in for React Native 0.45 com.facebook.react.bridge.ReactContext: no JS engine; calls to JS modules are
// recorded (emitted()), native modules are looked up in the list the ReactInstanceManager registered.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {

    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<Object[]> mEmitted = new ArrayList<>();
    private WeakReference<Activity> mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** Calls on the returned module are not run but kept, in order, as their argument lists (see emitted()). */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[]{jsInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        mEmitted.add(args == null ? new Object[0] : args);
                        return null;
                    }
                }));
    }

    /** What was sent to JS, e.g. {eventName, data} for each RCTDeviceEventEmitter.emit. */
    public List<Object[]> emitted() {
        return mEmitted;
    }

    public void registerNativeModules(List<NativeModule> modules) {
        mNativeModules.addAll(modules);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }
}
