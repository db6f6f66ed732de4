/*
 * Pairs a name with a selected flag; the only constructor sets both.
 */
package com.daltalia.model;

public class PopWindowInfo {
	public String name;
	public boolean isSelected = false;

	public PopWindowInfo(String name, boolean isSelected) {
		super();
		this.name = name;
		this.isSelected = isSelected;
	}
}
