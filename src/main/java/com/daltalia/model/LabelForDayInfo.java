/*
 * Record of one print order's labels: codes, counts, cost and status strings, exposed both as
 * public fields and through getter and setter pairs that read and write those same fields. Because
 * the fields are public, the setters are not the only way in, and no method checks values. It
 * implements Serializable, so the whole record can pass through Java serialization; toString lists
 * all ten fields.
 */
package com.daltalia.model;

import java.io.Serializable;

public class LabelForDayInfo implements Serializable  {
	public String printCode;
	public int supplyPrintOrderId;
	/**
	 * labelAmount and productAmount are separate counts; nothing here derives one from the other.
	 */
	public int labelAmount;
	public int productAmount;
	/**
	 * Cost kept as a double, so sums of many entries can pick up binary rounding, e.g. 0.1 + 0.2
	 * gives 0.30000000000000004.
	 */
	public double costs;
	public String printTime;
	public String status;
	public String statusDesc;
	/**
	 * status and serviceStatus each have their own Desc text; keeping a code and its description
	 * matched is up to the caller.
	 */
	public String serviceStatus;
	public String serviceStatusDesc;
	
	
	
	
	public String getPrintCode() {
		return printCode;
	}




	public void setPrintCode(String printCode) {
		this.printCode = printCode;
	}




	public int getSupplyPrintOrderId() {
		return supplyPrintOrderId;
	}




	public void setSupplyPrintOrderId(int supplyPrintOrderId) {
		this.supplyPrintOrderId = supplyPrintOrderId;
	}




	public int getLabelAmount() {
		return labelAmount;
	}




	public void setLabelAmount(int labelAmount) {
		this.labelAmount = labelAmount;
	}




	public int getProductAmount() {
		return productAmount;
	}




	public void setProductAmount(int productAmount) {
		this.productAmount = productAmount;
	}




	public double getCosts() {
		return costs;
	}




	public void setCosts(double costs) {
		this.costs = costs;
	}




	public String getPrintTime() {
		return printTime;
	}




	public void setPrintTime(String printTime) {
		this.printTime = printTime;
	}




	public String getStatus() {
		return status;
	}




	public void setStatus(String status) {
		this.status = status;
	}




	public String getStatusDesc() {
		return statusDesc;
	}




	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}




	public String getServiceStatus() {
		return serviceStatus;
	}




	public void setServiceStatus(String serviceStatus) {
		this.serviceStatus = serviceStatus;
	}




	public String getServiceStatusDesc() {
		return serviceStatusDesc;
	}




	public void setServiceStatusDesc(String serviceStatusDesc) {
		this.serviceStatusDesc = serviceStatusDesc;
	}




	@Override
	public String toString() {
		return "LabelForDayInfo [printCode=" + printCode
				+ ", supplyPrintOrderId=" + supplyPrintOrderId
				+ ", labelAmount=" + labelAmount + ", productAmount="
				+ productAmount + ", costs=" + costs + ", printTime="
				+ printTime + ", status=" + status + ", statusDesc="
				+ statusDesc + ", serviceStatus=" + serviceStatus
				+ ", serviceStatusDesc=" + serviceStatusDesc + "]";
	}
	
}
