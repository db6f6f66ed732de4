/*
 * Groups the printers of one label type: the type code and name, a boxed Double label price, and
 * the PrinterInfo list.
 */
package com.daltalia.model;

import java.util.List;

public class PrinterTypeInfo {
	public String labelType;
	public String labelTypeName;
	public Double labelPrice;
	public List<PrinterInfo> list;

	@Override
	public String toString() {
		return "PrinterTypeInfo [labelType=" + labelType + ", labelTypeName="
				+ labelTypeName + ", labelPrice=" + labelPrice + ", list="
				+ list + "]";
	}

}
