/*
 * Serializable summary of printing totals: number of times, print quantity, product and label
 * counts as ints, plus a per-day cost and a total cost as doubles. Each value has a getter and a
 * setter over its public field.
 */
package com.daltalia.model;

import java.io.Serializable;

public class Summarizing implements Serializable {
	public int numberOftimes;
	public int printQuantity;
	public double costsOfDays;
	public int productAmount;
	public int labelAmount;
	public double costs;

	/**
	 * The getters and setters only read and assign their fields without any checks, so a negative
	 * count or cost is stored as given.
	 */
	public int getNumberOftimes() {
		return numberOftimes;
	}

	public void setNumberOftimes(int numberOftimes) {
		this.numberOftimes = numberOftimes;
	}

	public int getPrintQuantity() {
		return printQuantity;
	}

	public void setPrintQuantity(int printQuantity) {
		this.printQuantity = printQuantity;
	}

	public double getCostsOfDays() {
		return costsOfDays;
	}

	public void setCostsOfDays(double costsOfDays) {
		this.costsOfDays = costsOfDays;
	}

	public int getProductAmount() {
		return productAmount;
	}

	public void setProductAmount(int productAmount) {
		this.productAmount = productAmount;
	}

	public int getLabelAmount() {
		return labelAmount;
	}

	public void setLabelAmount(int labelAmount) {
		this.labelAmount = labelAmount;
	}

	public double getCosts() {
		return costs;
	}

	public void setCosts(double costs) {
		this.costs = costs;
	}
	

	@Override
	public String toString() {
		// Doubles print in Java's default form, so a cost of 3 shows as 3.0.
		return "Summarizing [numberOftimes=" + numberOftimes + ", printQuantity=" + printQuantity + ", costsOfDays="
				+ costsOfDays + ", productAmount=" + productAmount + ", labelAmount=" + labelAmount + ", costs="
				+ costs + "]";
	}



}
