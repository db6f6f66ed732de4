/*
 * Groups one date's sales: the date, a total as text, and the SalesInfo entries for that date in
 * item.
 */
package com.daltalia.model;

import java.util.ArrayList;

public class SalesSumDateInfo {
    public String date;
    public String total;
    public ArrayList<SalesInfo> item;

    @Override
    public String toString() {
        return "SalesSumDateInfo{" +
                "date='" + date + '\'' +
                ", total='" + total + '\'' +
                ", item=" + item +
                '}';
    }
}
