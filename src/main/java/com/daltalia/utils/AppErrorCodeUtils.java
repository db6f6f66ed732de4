/*
 * Turns server error codes into UI reactions: a login dialog, a profile-completion dialog, a
 * toast, a review dialog, or opening SystemUpdateActivity. Four static Dialog fields remember the
 * last dialog built for each dialog code. A new dialog is built only when none exists yet or the
 * previous one is no longer showing, so repeated errors don't stack dialogs. errorCode and
 * errorCodePerfect share those fields, so a dialog opened through one also holds back a duplicate
 * from the other. A null or unknown code does nothing.
 */
package com.daltalia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.daltalia.main.SystemUpdateActivity;
import com.daltalia.model.PerfectInfo;
import com.cynovio.utils.ToastUtil;

public class AppErrorCodeUtils {

    /**
     * Last login dialog built for INVILID_TOKEN; the only one of the four fields marked volatile.
     */
    private static volatile Dialog INVILID_LOGIN;

    /**
     * Last login dialog built for NO_LOGIN.
     */
    private static Dialog loginDialog;

    /**
     * Last login dialog built for ILLEGAL_ACCESS.
     */
    private static Dialog ILLEGAL_LOGIN;

    /**
     * Last profile-completion dialog built for NOT_FOUND_ANY_STORE.
     */
    private static Dialog FOUND_LOGIN;

    /**
     * Codes match exactly and by case. Every dialog branch casts the activity to FragmentActivity,
     * so passing any other Activity with such a code throws ClassCastException.
     */
    public static void errorCode(Activity activity, String code, String msg) {
        if (code != null) {
            if (code.equals("INVILID_TOKEN")) {
                synchronized (activity) {
                    if (INVILID_LOGIN != null) {
                        // A dialog that is still showing is kept; one that was dismissed is
                        // replaced by a freshly built dialog.
                        if (!INVILID_LOGIN.isShowing()) {
                            INVILID_LOGIN = DialogManager
                                    .getLoginDialog((FragmentActivity) activity);
                        }
                    } else {
                        // First INVILID_TOKEN since the class loaded: build the dialog and
                        // remember it.
                        INVILID_LOGIN = DialogManager.getLoginDialog((FragmentActivity) activity);
                    }
                }
            } else if (code.equals("NO_LOGIN")) {
                // Same keep-if-showing rule as above but with its own field, so a showing NO_LOGIN
                // dialog doesn't block an INVILID_TOKEN one.
                synchronized (activity) {
                    if (loginDialog != null) {
                        if (!loginDialog.isShowing()) {
                            loginDialog = DialogManager
                                    .getLoginDialog((FragmentActivity) activity);
                        }
                    } else {
                        loginDialog = DialogManager.getLoginDialog((FragmentActivity) activity);
                    }
                }
            } else if (code.equals("ILLEGAL_ACCESS")) {
                synchronized (activity) {
                    if (ILLEGAL_LOGIN != null) {
                        if (!ILLEGAL_LOGIN.isShowing()) {
                            ILLEGAL_LOGIN = DialogManager
                                    .getLoginDialog((FragmentActivity) activity);
                        }
                    } else {
                        ILLEGAL_LOGIN = DialogManager.getLoginDialog((FragmentActivity) activity);
                    }
                }
            } else if (code.equals("NOT_FOUND_ANY_STORE")) {
                synchronized (activity) {
                    if (FOUND_LOGIN != null) {
                        if (!FOUND_LOGIN.isShowing()) {
                            // No PerfectInfo is available on this path, so the dialog gets null;
                            // errorCodePerfect passes the caller's.
                            FOUND_LOGIN = DialogManager.getMainOrPerfectInfoDialog(
                                    (FragmentActivity) activity, "您还未完善资料，请先完善资料", null);
                        }
                    } else {
                        FOUND_LOGIN = DialogManager.getMainOrPerfectInfoDialog(
                                (FragmentActivity) activity, "您还未完善资料，请先完善资料", null);
                    }
                }
            } else if (code.equals("STORE_NOT_PASS")) {
                // Both store-status codes just show the server's msg as a short toast.
                ToastUtils.showShortToast(activity, msg);
            } else if (code.equals("STORE_AUDITING")) {
                ToastUtils.showShortToast(activity, msg);
            } else if (code.equals("506")) {// 系统维护

                // Code 506 opens SystemUpdateActivity with a "time" extra taken from msg. When msg
                // is null it falls back to the literal "09:30", so a null msg gives time "09:30".
                Intent intent = new Intent(activity, SystemUpdateActivity.class);
                String newMsg = "09:30";
                if (msg != null) {
                    newMsg = msg;
                }
                intent.putExtra("time", newMsg);
                activity.startActivity(intent);
            }else if(code.equals("SHOW_TOAST")){
                // Uses ToastUtil from the cynovio package, not the ToastUtils used for the store
                // codes.
                ToastUtil.shortToast(activity,msg);
            }else if (code.equals("SHOW_DIALOG")) {
                // msg + "" turns a null msg into the text "null" rather than passing null on.
                DialogManager.inTheReview(
                        (FragmentActivity) activity, msg + "");
            }

        }
    }

    /**
     * Handles the first six codes the same way as errorCode, but the profile dialog receives info;
     * codes 506, SHOW_TOAST and SHOW_DIALOG are ignored here.
     */
    public static void errorCodePerfect(Activity activity, String code, String msg,
                                        PerfectInfo info) {
        if (code != null) {
            if (code.equals("INVILID_TOKEN")) {
                synchronized (activity) {
                    if (INVILID_LOGIN != null) {
                        if (!INVILID_LOGIN.isShowing()) {
                            INVILID_LOGIN = DialogManager
                                    .getLoginDialog((FragmentActivity) activity);
                        }
                    } else {
                        INVILID_LOGIN = DialogManager.getLoginDialog((FragmentActivity) activity);
                    }
                }
            } else if (code.equals("NO_LOGIN")) {
                synchronized (activity) {
                    if (loginDialog != null) {
                        if (!loginDialog.isShowing()) {
                            loginDialog = DialogManager
                                    .getLoginDialog((FragmentActivity) activity);
                        }
                    } else {
                        loginDialog = DialogManager.getLoginDialog((FragmentActivity) activity);
                    }
                }
            } else if (code.equals("ILLEGAL_ACCESS")) {
                synchronized (activity) {
                    if (ILLEGAL_LOGIN != null) {
                        if (!ILLEGAL_LOGIN.isShowing()) {
                            ILLEGAL_LOGIN = DialogManager
                                    .getLoginDialog((FragmentActivity) activity);
                        }
                    } else {
                        ILLEGAL_LOGIN = DialogManager.getLoginDialog((FragmentActivity) activity);
                    }
                }
            } else if (code.equals("NOT_FOUND_ANY_STORE")) {
                synchronized (activity) {
                    if (FOUND_LOGIN != null) {
                        if (!FOUND_LOGIN.isShowing()) {
                            // info reaches the profile-completion dialog only when no FOUND_LOGIN
                            // dialog is currently showing.
                            FOUND_LOGIN = DialogManager.getMainOrPerfectInfoDialog(
                                    (FragmentActivity) activity, "您还未完善资料，请先完善资料", info);
                        }
                    } else {
                        FOUND_LOGIN = DialogManager.getMainOrPerfectInfoDialog(
                                (FragmentActivity) activity, "您还未完善资料，请先完善资料", info);
                    }
                }
            } else if (code.equals("STORE_NOT_PASS")) {
                ToastUtils.showShortToast(activity, msg);
            } else if (code.equals("STORE_AUDITING")) {
                ToastUtils.showShortToast(activity, msg);
            }
        }
    }
}
