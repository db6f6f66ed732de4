package com.daltalia.utils;

import android.app.Activity;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small view helpers: status bar colour, coloured text, two-decimal amounts.
 */
public class UiUtils {

    /** Colours the status bar (Android 5.0 and later; older versions keep the theme's bar). */
    public static void setWindowStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /** The whole text, with the first occurrence of part drawn in color (nothing coloured when part is empty or absent). */
    public static SpannableStringBuilder getColorText(String all, String part, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(all);
        int start = part == null || part.length() == 0 ? -1 : all.indexOf(part);
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** A numeric text rounded half-up to two decimals, e.g. "12.5" gives "12.50". */
    public static String setTwoDouble(String number) {
        return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
