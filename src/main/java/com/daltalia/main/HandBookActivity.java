package com.daltalia.main;

import com.facebook.react.ReactActivityDelegate;
import com.daltalia.utils.MyReactDelegate;

public class HandBookActivity extends BaseReactActivity {
  @Override
  protected String getMainComponentName() {
    return "ReactHome";
  }
  /**
   * Returns the instance of the {@link ReactActivityDelegate}. Subclasses can override this to
   * provide customized {@link ReactActivityDelegate}.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // Same "ReactHome" component, with "HandBookPage" passed to MyReactDelegate.
    return new MyReactDelegate(this, getMainComponentName(),"HandBookPage");

  }
}
