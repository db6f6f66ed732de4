// Stand-in for React Native 0.45 com.facebook.react.uimanager.ViewManager (type only).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
