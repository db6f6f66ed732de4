/*
 * Customizes the React Native activity delegate so the JavaScript app starts with launch
 * properties drawn from the shared MyApp instance. The first page name is set at construction and
 * passed once more through reSetFirstPageName in onCreate. getLaunchOptions then sends it along
 * with the token, the stored password, the client version, newest-version data, store and user
 * fields, and three server addresses. It builds one top-level Bundle that nests Bundles under
 * newestVersionInfo, userInfo and httpUrl. Null or empty nested fields become empty strings.
 */
package com.daltalia.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.ReactActivityDelegate;
import com.daltalia.app.MyApp;
import com.daltalia.model.UserInfo;
import com.daltalia.model.UserStoreInfo;
import com.cynovio.utils.ConfigUtils;

import javax.annotation.Nullable;

public class MyReactDelegate extends ReactActivityDelegate {
    /**
     * Empty until the constructor runs. getLaunchOptions reads this value, and onCreate may
     * replace it first.
     */
    private String firstPageName = "";

    public MyReactDelegate(Activity activity, @Nullable String mainComponentName, String firstPageName) {
        super(activity, mainComponentName);
        this.firstPageName = firstPageName;
    }

    /**
     * Returns the current page name unchanged. onCreate writes its result back to firstPageName,
     * so an override can swap in another first page.
     */
    public String reSetFirstPageName(){
        return firstPageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that launch options built during that call carry the
        // chosen page name.
        firstPageName = reSetFirstPageName();
        super.onCreate(savedInstanceState);

    }

    @Override
    protected Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        bundle.putString("token", MyApp.getInstance().token);
        bundle.putString("firstPageName", firstPageName);
        bundle.putString("password", ConfigUtils.getString(MyApp.getInstance(), "password", ""));

        // Missing store or user data is replaced by blank model objects, so the field reads below
        // never meet a null holder.
        UserStoreInfo storeInfo;
        if (MyApp.getInstance().storeInfo == null) {
            storeInfo = new UserStoreInfo();
        } else {
            storeInfo = MyApp.getInstance().storeInfo;
        }
        UserInfo userInfo;
        if (MyApp.getInstance().userInfo == null) {
            userInfo = new UserInfo();
        } else {
            userInfo = MyApp.getInstance().userInfo;
        }

        // Prefixing an empty string turns the numeric version code into text, matching the string
        // type of the other entries.
        bundle.putString("versionCode", "" + Tool.getClientVersionCode(MyApp.getInstance()));
        bundle.putString("versionName", Tool.getClientVersionName(MyApp.getInstance()));
        {
            Bundle bundle_versionInfo = new Bundle();
            bundle_versionInfo.putString("version", MyTextUtils.getString(userInfo.version));
            bundle_versionInfo.putString("forceUpdate", MyTextUtils.getString(userInfo.forceUpdate));
            bundle_versionInfo.putString("updateUrl", MyTextUtils.getString(userInfo.updateUrl));
            bundle_versionInfo.putString("upgradeInfo", MyTextUtils.getString(userInfo.upgradeInfo));
            bundle.putBundle("newestVersionInfo", bundle_versionInfo);
        }


        Bundle bundle_store = new Bundle();
        // Falls back to the login username as the phone. When storeInfo came from MyApp, this
        // writes into that shared object, so later readers also see the filled phone.
        if (TextUtils.isEmpty(storeInfo.phone)) {
            storeInfo.phone = userInfo.username;
        }
        bundle_store.putString("status", MyTextUtils.getString(storeInfo.status));
        // status comes from the store record while storeStatus comes from the user record; both
        // are sent side by side.
        bundle_store.putString("storeStatus", MyTextUtils.getString(userInfo.storeStatus));
        bundle_store.putString("supplyUserId", MyTextUtils.getString(storeInfo.supplyUserId));
        bundle_store.putString("supplyStoreId", MyTextUtils.getString(storeInfo.supplyStoreId));
        bundle_store.putString("name", MyTextUtils.getString(storeInfo.name));
        bundle_store.putString("username", MyTextUtils.getString(userInfo.username));
        bundle_store.putString("owner", MyTextUtils.getString(storeInfo.owner));
        bundle_store.putString("accountNo", MyTextUtils.getString(storeInfo.accountNo));
        bundle_store.putString("subBranch", MyTextUtils.getString(storeInfo.subBranch));
        bundle_store.putString("balance", MyTextUtils.getString(storeInfo.balance));
        bundle_store.putString("phone", MyTextUtils.getString(storeInfo.phone));
        bundle_store.putString("idCard", MyTextUtils.getString(storeInfo.idCard));
        bundle_store.putString("authStatus", MyTextUtils.getString(userInfo.authStatus));
        bundle_store.putString("authMessage", MyTextUtils.getString(userInfo.authMessage));

        bundle.putBundle("userInfo", bundle_store);
        String serverDomainName = "https://api.example/";
        if (serverDomainName.endsWith("/")) {
            serverDomainName = serverDomainName.substring(0, (serverDomainName
                    .length()) - "/".length());
        }
        String serverImageDomainName = "http://images.example/supply/product/";
        if (serverImageDomainName.endsWith("/product/")) {
            serverImageDomainName = serverImageDomainName.substring(0, (serverImageDomainName
                    .length()) - "/product/".length());
        }
        // This address ends in a file name, not a slash, so the check leaves it unchanged. It is
        // sent under the key serverUploadImageDomainName.
        String serverUploadImageUrl = "https://upload.example/uploadImage.do";
        if (serverUploadImageUrl.endsWith("/")) {
            serverUploadImageUrl = serverUploadImageUrl.substring(0, (serverUploadImageUrl
                    .length()) - "/".length());
        }
        Bundle bundle_http = new Bundle();
        bundle_http.putString("serverDomainName", serverDomainName);
        bundle_http.putString("serverImageDomainName", serverImageDomainName);
        bundle_http.putString("serverUploadImageDomainName", serverUploadImageUrl);
        bundle.putBundle("httpUrl", bundle_http);

        return bundle;
    }
}
