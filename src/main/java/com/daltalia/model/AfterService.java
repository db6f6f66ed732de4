/*
 * Plain data holder for one after-service request: public fields with no checks, set by whatever
 * code assigns them, and a toString that lists every field.
 */
package com.daltalia.model;

public class AfterService {
	/**
	 * Numeric status; serviceStatusName holds its text separately, and nothing here keeps the two
	 * in step.
	 */
	public int serviceStatus;
	public String serviceStatusName;
	public double refundMoney;
	public String applyTime;
	
	public String questionType;
	public String question;
	
	
	public String applyType;
	public String applyTypeName;
	public double applyMoney;
	
	public String disposeDescription;
	
	
	@Override
	public String toString() {
		return "AfterService [serviceStatus=" + serviceStatus
				+ ", serviceStatusName=" + serviceStatusName + ", refundMoney="
				+ refundMoney + ", applyTime=" + applyTime + ", questionType="
				+ questionType + ", question=" + question + ", applyType="
				+ applyType + ", applyTypeName=" + applyTypeName
				+ ", applyMoney=" + applyMoney + ", disposeDescription="
				+ disposeDescription + "]";
	}
	
	
	
}
