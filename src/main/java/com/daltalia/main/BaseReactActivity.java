package com.daltalia.main;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

/**
 * Base of the screens that host a React Native root. Subclasses give getMainComponentName() and
 * createReactActivityDelegate(); their broadcast receivers use mActivity.
 */
public abstract class BaseReactActivity extends ReactActivity {

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);
    }
}
