/*
 * One page of SummaryInfo rows with record and page totals held as text.
 */
package com.daltalia.model;

import java.util.ArrayList;

public class SummaryBigInfo {
    public String totleRecords;
    public String totlePages;
    public ArrayList<SummaryInfo> list;
}
