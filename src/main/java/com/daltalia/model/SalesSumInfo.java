/*
 * Top-level holder whose only field is a list of per-date SalesSumDateInfo groups.
 */
package com.daltalia.model;

import java.util.ArrayList;

public class SalesSumInfo {
    public ArrayList<SalesSumDateInfo> list;

    @Override
    public String toString() {
        return "SalesSumDateInfo{" +
                "list=" + list +
                '}';
    }
}
