/*
 * Opens the shared ReactHome component and picks the first page from a launch extra instead of a
 * fixed page name.
 */
package com.daltalia.main;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.daltalia.utils.MyReactDelegate;

public class ThePriceProductActivity extends BaseReactActivity {

    /**
     * 重写返回要加载JS组件的名称。
     * */
    @Override
    protected String getMainComponentName() {
        return "ReactHome";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The empty page name is not used; reSetFirstPageName supplies the page instead.
        return new MyReactDelegate(this, getMainComponentName(), "") {
            @Override
            public String reSetFirstPageName() {

                // 根据启动时传入的参数决定首个加载的页面
                Intent intent = ThePriceProductActivity.this.getIntent();
                if (intent != null) {
                    // An extra "ThePriceProductActivity" equal to "1" opens PriceEntryPage. A
                    // missing extra, any other value, or a null intent opens ThePriceProductPage.
                    if (intent.getStringExtra("ThePriceProductActivity") != null &&
                            intent.getStringExtra("ThePriceProductActivity").equals("1")) {
                        return "PriceEntryPage";
                    } else {
                        return "ThePriceProductPage";
                    }
                }

                return "ThePriceProductPage";
            }
        };
    }
}
