/*
 * Shows the coupon usage rules as a fixed web page under a header titled 使用说明.
 */
package com.daltalia.fragment.setting.coupons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;

/**
 * 优惠券使用规则
 */

public class CouponsRulesFragment extends BaseTitleFragment {
    private WebView webView;

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupons_rules, null);
        return view;
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        // titleView is inherited and set before this call; the page address is a fixed constant,
        // not built from any argument.
        titleView.setTitleText("使用说明");
        webView = (WebView) findView(R.id.webView);
        webView.loadUrl("http://static.veggie-hub.example/supply/html/help/preferentialSupplyUseRules.html");
    }
}
