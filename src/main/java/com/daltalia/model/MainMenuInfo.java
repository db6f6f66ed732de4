/*
 * Menu entry filled by its five-argument constructor; icon is an int, and with no toString
 * override, printing gives Object's default text.
 */
package com.daltalia.model;

public class MainMenuInfo {
	public String id;
	public int icon;
	public String name;
	public boolean isShowRedPoint;
	public String introduction;

	public MainMenuInfo(String id, int icon, String name,
			boolean isShowRedPoint, String introduction) {
		this.id = id;
		this.icon = icon;
		this.name = name;
		this.isShowRedPoint = isShowRedPoint;
		this.introduction = introduction;
	}


}
