// Stand-in for AndroidPicker's cn.qqtheme.framework.picker.DatePicker (WheelPicker 1.5.x; no reachable registry
// serves it). A year-month-day picker: the platform's android.widget.DatePicker in an AlertDialog whose OK button
// hands the date to the listener as "yyyy", "MM", "dd" strings.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {

    public interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        /** year 4 digits, month and day 2 digits with a leading zero. */
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private int topPadding;
    private Calendar rangeStart, rangeEnd, selected;
    private OnDatePickListener listener;
    private android.widget.DatePicker picker;
    private AlertDialog dialog;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    /** In dp. */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    /** month 1-12. */
    public void setRangeStart(int year, int month, int day) {
        rangeStart = date(year, month, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        rangeEnd = date(year, month, day);
    }

    public void setSelectedItem(int year, int month, int day) {
        selected = date(year, month, day);
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        picker = new android.widget.DatePicker(activity);
        picker.setPadding(0, (int) (topPadding * activity.getResources().getDisplayMetrics().density), 0, 0);
        if (rangeStart != null) picker.setMinDate(rangeStart.getTimeInMillis());
        if (rangeEnd != null) picker.setMaxDate(rangeEnd.getTimeInMillis());
        if (selected != null) {
            picker.updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        }
        dialog = new AlertDialog.Builder(activity).setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener instanceof OnYearMonthDayPickListener) {
                            ((OnYearMonthDayPickListener) listener).onDatePicked(String.valueOf(picker.getYear()),
                                    String.format(Locale.US, "%02d", picker.getMonth() + 1),
                                    String.format(Locale.US, "%02d", picker.getDayOfMonth()));
                        }
                    }
                }).create();
        dialog.show();
    }

    /** As a user would on the shown dialog: sets the date (month 1-12, kept within the range) and presses OK. */
    public void pick(int year, int month, int day) {
        // Not part of AndroidPicker. It needs show() first, because picker and dialog stay null
        // until then. A date outside the range becomes the nearest bound: for example, 2021-01-31
        // with a range end of 2020-12-15 picks 2020-12-15.
        Calendar c = date(year, month, day);
        if (rangeStart != null && c.before(rangeStart)) c = rangeStart;
        if (rangeEnd != null && c.after(rangeEnd)) c = rangeEnd;
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }
}
