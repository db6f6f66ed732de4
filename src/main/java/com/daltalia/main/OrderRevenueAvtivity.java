package com.daltalia.main;

import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.daltalia.utils.MyReactDelegate;

/**
 * 订单收益
 */

public class OrderRevenueAvtivity extends BaseReactActivity  {

    @Override
    protected String getMainComponentName() {
        return "ReactHome";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {

        // Shares the "ReactHome" root. The MyReactDelegate here is the one in com.daltalia.utils,
        // which takes "OrderRevenuePage" as an extra argument.
        return new MyReactDelegate(this, getMainComponentName(), "OrderRevenuePage");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
