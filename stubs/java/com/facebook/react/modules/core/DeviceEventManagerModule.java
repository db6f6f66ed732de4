// Stand-in for React Native 0.45 com.facebook.react.modules.core.DeviceEventManagerModule (only its JS event emitter interface).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
