package com.cynovio.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cynovio.R;

public class DialogUtil {

    /** A dialog in the MyDiyDialogTheme style showing the view; the caller shows it. */
    public static Dialog showDiyDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.MyDiyDialogTheme);
        dialog.setContentView(view);
        return dialog;
    }
}
