/*
 * Base callback for string responses: the body is parsed into AllResponseInfo, and onLoadSuccess
 * runs only when its success flag is true. An empty body, a body that parses to null and a false
 * success flag all go to onFailure(null, -1, ""), so subclasses see one failure path with no
 * throwable. showOtherPlaceLoginMessage is a separate helper that alerts on the current activity
 * and, on confirmation, opens MainActivity.
 */
package com.daltalia.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.daltalia.main.HomeActivity;
import com.daltalia.main.MainActivity;
import com.daltalia.model.AllResponseInfo;
import com.cynovio.base.AppManager;
import com.cynovio.utils.ConfigUtils;

import net.tsz.afinal.http.AjaxCallBack;

public abstract class MyAjaxCallBack<T> extends AjaxCallBack<String> {

    @Override
    public void onSuccess(String result) {

        // TextUtils.isEmpty treats a null body the same as an empty one.
        if (!TextUtils.isEmpty(result)) {

            AllResponseInfo responseInfo = ResolveJsonHelper.getModel(result, AllResponseInfo.class);

            if (responseInfo == null) {

                onFailure(null, -1, "");

            } else if (responseInfo.success) {

                onLoadSuccess(responseInfo);

            } else {

                onFailure(null, -1, "");

                String code = responseInfo.code;
                if (code != null) {
                    if (code.equals("INVILID_TOKEN")) {
                    } else if (code.equals("NO_LOGIN")) {
                    } else if (code.equals("ILLEGAL_ACCESS")) {// 非法访问
                    } else if (code.equals("NOT_FOUND_ANY_STORE")) {// 未找到此店铺
                    }
                }

            }

        } else {

            onFailure(null, -1, "");

        }

    }

    /**
     * Called only with a parsed response whose success flag is true.
     */
    public abstract void onLoadSuccess(AllResponseInfo all);

    public void showOtherPlaceLoginMessage(String content) {
        // Does nothing when AppManager holds no activity.
        if (!AppManager.getAppManager().isEmpty()) {
            Tool.alertDialogShowAndListener(
                    AppManager.getAppManager().currentActivity(), "温馨提示",
                    content, "确定", new DialogInterface.OnClickListener() {

                        @Override

                        public void onClick(DialogInterface dialog, int which) {

                            Activity activity = AppManager
                                    .getAppManager().currentActivity();

                            // Class names are compared, so nothing happens when the current screen
                            // is already MainActivity.
                            if (!activity
                                    .getClass()
                                    .getName()
                                    .equals(MainActivity.class.getName())) {// 判断是否在试图显示在登录页

                                Intent intent = new Intent(activity,
                                        MainActivity.class);

                                intent.putExtra("isFinishOtherActivity",
                                        true);

                                activity.startActivity(intent);

                                // After starting MainActivity, clears HomeActivity.isRuning and
                                // stores isAutoLogin as false through ConfigUtils.
                                HomeActivity.isRuning = false;

                                ConfigUtils.putBoolean(activity,
                                        "isAutoLogin", false);
                            }
                        }
                    }, null, null);
        }
    }

}
