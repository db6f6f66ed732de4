/*
 * Parses date strings: stringToDate reads an HH:mm:ss time, and yearAndMonth turns a yyyy-MM-dd
 * date into a 年/月 label for the month before it.
 */
package com.daltalia.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    private static int year;
    private static int month;
    private static int lastMonth;
    public static Date stringToDate(String dateString){
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat  sdf = new SimpleDateFormat("HH:mm:ss");
        // The ParsePosition overload returns null on unparsable text instead of throwing; the date
        // part of a parsed result is the epoch day.
        Date dateValue  = sdf.parse(dateString, position);
        return dateValue;
    }
    //年和月
    public static String yearAndMonth(String monthString){
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dateValue  = sdf.parse(monthString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateValue);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        // January rolls back to month 12 of the previous year; for example, month 3 of year Y
        // gives "Y年2月".
        if(month ==1){
            lastMonth = 12;
            year=year-1;
        }else{
            lastMonth = month-1;
        }
        return year+"年"+lastMonth +"月";
    }
}
