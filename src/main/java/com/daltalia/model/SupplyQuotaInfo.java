/*
 * One quota's type and description, with the quota, used and surplus amounts as text; nothing here
 * checks that the amounts add up.
 */
package com.daltalia.model;

public class SupplyQuotaInfo {
	public String usedQuota;
	public String quotaType;
	public String quota;
	public String surplus;
	public String quotaTypeDesc;


	@Override
	public String toString() {
		return "SupplyQuotaInfo [usedQuota=" + usedQuota + ", quotaType=" + quotaType + ", quota=" + quota
				+ ", surplus=" + surplus + ", quotaTypeDesc=" + quotaTypeDesc + "]";
	}

}
