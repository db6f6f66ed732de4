// Stand-in for React Native 0.45 com.facebook.react.ReactRootView: instead of the JS-rendered UI it shows the name of
// the root component and the page it was asked for (launch option firstPageName).
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {

    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle launchOptions) {
        mJSModuleName = moduleName;
        mAppProperties = launchOptions;
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
        TextView text = new TextView(getContext());
        String page = launchOptions == null ? null : launchOptions.getString("firstPageName");
        text.setText(page == null ? moduleName : moduleName + "\n" + page);
        removeAllViews();
        addView(text);
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
