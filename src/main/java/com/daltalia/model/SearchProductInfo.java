/*
 * A product search hit with an integer id, norm and status, plus name and image text.
 */
package com.daltalia.model;

public class SearchProductInfo {
	public int prodid;
	public String prodname;
	public String prodimg;
	public int norm;
	public int status;
}
