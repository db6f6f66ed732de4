/*
 * Orders LabelForDayInfo records by their print time, as parsed by DateUtil, for sorting.
 */
package com.daltalia.utils;

import com.daltalia.model.LabelForDayInfo;

import java.util.Comparator;
import java.util.Date;

/**
 * 按打印时间比较
 */
public class TimeComparator implements Comparator<LabelForDayInfo> {

    @Override
    public int compare(LabelForDayInfo lhs, LabelForDayInfo rhs) {
        Date date1 = DateUtil.stringToDate(lhs.getPrintTime());
        Date date2 = DateUtil.stringToDate(rhs.getPrintTime());
        // 按日期降序排列，较晚的在前
        if (date1.equals(date2)) {
            return 0;
        }
        // An earlier lhs returns 1 so it sorts after: times 10:00 and 09:00 order as 10:00 first.
        if (date1.before(date2)) {
            return 1;
        }
        return -1;
    }

}
