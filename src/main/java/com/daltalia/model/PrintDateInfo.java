/*
 * Groups one print date with its LabelForDayInfo entries and a Summarizing of totals. The class is
 * Serializable, and its accessors read and write the same public fields.
 */
package com.daltalia.model;

import java.io.Serializable;
import java.util.List;

public class PrintDateInfo implements Serializable {
	public String printDate;
	public List<LabelForDayInfo> list;
	/**
	 * Summarizing implements Serializable, so it can be written out along with this object.
	 */
	public Summarizing summarizing;

	public String getPrintDate() {
		return printDate;
	}

	public void setPrintDate(String printDate) {
		this.printDate = printDate;
	}

	public List<LabelForDayInfo> getList() {
		return list;
	}

	public void setList(List<LabelForDayInfo> list) {
		this.list = list;
	}

	public Summarizing getSummarizing() {
		return summarizing;
	}

	public void setSummarizing(Summarizing summarizing) {
		this.summarizing = summarizing;
	}

	@Override
	public String toString() {
		return "PrintDateInfo [printDate=" + printDate + ", list=" + list
				+ ", summarizing=" + summarizing + "]";
	}

}
