/*
 * One list entry: a retail user id and a name, both printed by toString.
 */
package com.daltalia.model;

public class GivingPeopleItemInfo {
	public String retailUserId;
	public String name;
	@Override
	public String toString() {
		return "GivingPeopleItemInfo [retailUserId=" + retailUserId
				+ ", name=" + name + "]";
	}
	
}
