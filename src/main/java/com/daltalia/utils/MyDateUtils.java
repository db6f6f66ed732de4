package com.daltalia.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间类型转换
 */
public class MyDateUtils {
    /**
     *  yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTimeFromMillisecond(Long millisecond) {
        String dateTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Unboxing a null Long throws NullPointerException; the text uses the device's default
        // time zone.
        Date date = new Date(millisecond);
        dateTime = simpleDateFormat.format(date);
        return dateTime;
    }

    /**
     * Returns "今天" only when day of month, week of year and year all match today. Returns "昨天"
     * only when the day after the date is today, also across a month, week or year. Anything
     * else, including a parse failure, gives "".
     */
    public static String compare_date(String DATE1) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar mData = Calendar.getInstance();
            mData.setTime(df.parse(DATE1));
            int mday = mData.get(Calendar.DAY_OF_MONTH);

            Calendar c = Calendar.getInstance();
            int cday = c.get(Calendar.DAY_OF_MONTH);
            // 当前日期与传入日期相差的天数
            int var = cday - mday;
            int kv = c.get(Calendar.WEEK_OF_YEAR);
            int vk = mData.get(Calendar.WEEK_OF_YEAR);
            String week = Integer.toString(kv - vk);
            int year = c.get(Calendar.YEAR);
            int nyear = mData.get(Calendar.YEAR);
            int k = year - nyear;
            if (var == 0) {
                if (k == 0)
                    if (week.equals("0")) {
                        return "今天";
                    } else {
                        return "";
                    }
            } else if (var == 1 || cday == 1) {
                mData.add(Calendar.DAY_OF_MONTH, 1);// 传入日期的后一天是否为今天
                if (mData.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
                    if (mData.get(Calendar.YEAR) == year) {
                        return "昨天";
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }

            } else {
                return "";
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";

    }
}
