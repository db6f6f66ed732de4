/*
 * Static helpers whose only shared state is the preferences file named by SP_NAME, which every
 * SharedPreferences helper here reaches through sp(). The slide variants of the activity starters
 * call overridePendingTransition straight after startActivity, so the animation applies to that
 * start. Version lookups go through packageInfo, and each caller turns its null into a blank
 * default. Both date-picker entry points work out a range and hand it to showPicker, which writes
 * the picked date into the given TextView. alertDialogShow funnels into alertDialogShowAndListener
 * in the same way.
 */
package com.daltalia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.daltalia.main.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.qqtheme.framework.picker.DatePicker;

/**
 * App-wide helpers: starting activities, version info, preferences, sizes, dates and dialogs.
 */
public class Tool {

    /**
     * Keys written by any caller of the insert helpers share this one file, so two screens using
     * the same key overwrite each other.
     */
    private static final String SP_NAME = "daltalia_config";

    public static void startOtherActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startOtherActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /** Starts cls with one String extra. */
    public static void startOtherActivity(Activity activity, Class<?> cls, String key, String value) {
        activity.startActivity(new Intent(activity, cls).putExtra(key, value));
    }

    /** The new screen comes in from the right, the current one leaves to the left. */
    public static void startOtherActivityToLeftOut(Activity activity, Class<?> cls) {
        // Delegates so the Class overload and the Intent overload use the same animation pair.
        startOtherActivityToLeftOut(activity, new Intent(activity, cls));
    }

    public static void startOtherActivityToLeftOut(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // overridePendingTransition only affects the transition started just before it, so it must
        // stay directly after startActivity.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /** The new screen comes in from the left, the current one leaves to the right. */
    public static void startOtherActivityToRightOut(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        // This direction uses a different pair of animation resources from the ToLeftOut helpers.
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right);
    }

    public static void startOtherActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Any lookup failure is printed and mapped to null; getClientVersionName then returns "" and
     * getClientVersionCode returns 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getClientVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getClientVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        // Same result as getClientVersionName, including "" when the package lookup fails.
        return getClientVersionName(context);
    }

    /** Compares dotted versions part by part: above 0 when v1 is newer, 0 when equal, below 0 when older. */
    public static int compareVersion(String v1, String v2) {
        // A null version becomes an empty array, so it compares as all zeros: null against "0.0"
        // gives 0.
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing or empty parts read as 0, so "1.2" against "1.2.0" is equal, and "1..2"
            // reads as 1.0.2. Parts are compared as numbers, so "1.10" is newer than "1.9". A
            // non-numeric part makes Integer.parseInt throw NumberFormatException.
            int x = i < a.length && a[i].length() > 0 ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && b[i].length() > 0 ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                // Returns exactly 1 or -1 rather than the difference of the parts.
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static SharedPreferences sp(Context context) {
        // getSharedPreferences hands back the same instance per file name within a process, so
        // fetching it on every call is cheap.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void insertStringToSharedPreferences(Context context, String key, String value) {
        // apply() makes the value readable at once and writes it to disk in the background.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getStringFromSharedPreferences(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static String getStringFromSharedPreferences(Context context, String key) {
        // A missing key reads as "" rather than null.
        return getStringFromSharedPreferences(context, key, "");
    }

    public static void insertIntegerToSharedPreferences(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getIntegerFromSharedPreferences(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static int dip2px(Context context, int dp) {
        // The added 0.5f rounds to the nearest pixel before the cast truncates. At density 1.5, 15
        // dp gives 22.5 + 0.5 = 23.0, so 23 px; 1 dp gives 2 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Today in the given pattern. */
    public static String getDateFormat(String pattern) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads; the pattern is read in the default locale.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Compares two "yyyy-MM-dd" (or "yyyy-M-d") dates: 1 when the first is later, -1 earlier, 0 equal or unreadable. */
    public static int compare_date(String date1, String date2) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Integer.signum squeezes Date.compareTo to -1, 0 or 1. Only a ParseException is
            // turned into 0; any other exception from parse propagates.
            return Integer.signum(df.parse(date1).compareTo(df.parse(date2)));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getFormatedDateTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** True when the date (a "yyyy-MM-dd..." text) is today. */
    public static boolean getCurDate(String date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parse reads only the leading yyyy-MM-dd part, so trailing text such as a time is
            // ignored. Re-formatting gives the zero-padded form that is compared with today's; any
            // exception, including one from a null date, yields false.
            return df.format(df.parse(date)).equals(df.format(new Date()));
        } catch (Exception e) {
            return false;
        }
    }

    /** An 11-digit mainland mobile number starting with 1. */
    public static boolean isMobileNumber(String number) {
        // matches() must cover the whole string, so surrounding spaces or a country prefix make it
        // false.
        return number != null && number.matches("1\\d{10}");
    }

    public static void sendLocalBroadcast(String action, Context context) {
        // Only receivers registered with LocalBroadcastManager in this process get it, and the
        // intent carries no extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    public static String getDoubleWithDecimalLenght(double value, int len) {
        // BigDecimal.valueOf goes through Double.toString, so 2.675 with len 2 becomes "2.68"
        // rather than rounding the binary value down. toPlainString never uses exponent notation.
        return BigDecimal.valueOf(value).setScale(len, RoundingMode.HALF_UP).toPlainString();
    }

    public static String getFloatWithDecimalLenght(float value, int len) {
        // Float.toString gives the short decimal form first, so 1.005f with len 2 gives "1.01".
        return new BigDecimal(Float.toString(value)).setScale(len, RoundingMode.HALF_UP).toPlainString();
    }

    /** Picks a date from today to the end of next year and writes it as year-month-day. */
    public static void onYearMonthDayPicker(TextView textView, Activity activity) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based; the +1 gives the 1–12 months the picker range uses,
        // matching the 12 in the range end.
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
        showPicker(textView, activity, new int[]{y, m, d}, new int[]{y + 1, 12, 31});
    }

    /** Picks a date from January 1st of last year up to today (coupon record filter). */
    public static void onYearMonthDayPickerToCoupons(TextView textView, Activity activity) {
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        // The range runs from January 1st of the previous year to today, so today stays the last
        // pickable day.
        showPicker(textView, activity, new int[]{y - 1, 1, 1}, new int[]{y, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)});
    }

    private static void showPicker(final TextView textView, Activity activity, int[] start, int[] end) {
        Calendar c = Calendar.getInstance();
        DatePicker picker = new DatePicker(activity);
        picker.setTopPadding(2);
        picker.setRangeStart(start[0], start[1], start[2]);
        picker.setRangeEnd(end[0], end[1], end[2]);
        // Today is preselected, which lies inside the range of both callers.
        picker.setSelectedItem(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Fields are joined with hyphens, the same layout compare_date and getCurDate
                // parse.
                textView.setText(year + "-" + month + "-" + day);
            }
        });
        picker.show();
    }

    public static void alertDialogShowAndListener(Activity activity, String title, String msg,
            String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, DialogInterface.OnClickListener negativeListener) {
        // A null listener makes that button only dismiss the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).show();
    }

    public static void alertDialogShow(Activity activity, String title, String msg, String positiveText) {
        // With null text the negative button is not shown, leaving one dismiss-only button.
        alertDialogShowAndListener(activity, title, msg, positiveText, null, null, null);
    }

    public static void instatllApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required because the context may be an Application rather than
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
