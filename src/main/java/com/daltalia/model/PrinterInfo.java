/*
 * Describes one printer by code, name and label type, with a boxed Double label price that may be
 * null.
 */
package com.daltalia.model;

public class PrinterInfo {
	public String printerCode;
	public String name;
	public Double labelPrice;
	public String labelType;

	@Override
	public String toString() {
		return "PrinterInfo [printerCode=" + printerCode + ", name=" + name
				+ ", labelPrice=" + labelPrice + ", labelType=" + labelType
				+ "]";
	}

}
