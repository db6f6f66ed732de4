/*
 * Serializable page of PrintDateInfo entries with getters and setters over public fields;
 * totleRecords is an int while totlePages is a String, so the two need different handling.
 */
package com.daltalia.model;

import java.io.Serializable;
import java.util.List;

public class ObjInfo implements Serializable{

	public int totleRecords;
	public String totlePages;
	public List<PrintDateInfo> list;
	
	public int getTotleRecords() {
		return totleRecords;
	}
	public void setTotleRecords(int totleRecords) {
		this.totleRecords = totleRecords;
	}
	public String getTotlePages() {
		return totlePages;
	}
	public void setTotlePages(String totlePages) {
		this.totlePages = totlePages;
	}
	public List<PrintDateInfo> getList() {
		// Returns the stored list itself, so changes made by the caller alter this object.
		return list;
	}
	public void setList(List<PrintDateInfo> list) {
		this.list = list;
	}
	@Override
	public String toString() {
		return "ObjInfo [totleRecords=" + totleRecords + ", totlePages="
				+ totlePages + ", list=" + list + "]";
	}
	
	
	
}
