/*
 * Holds four configuration strings named in upper case; toString prints all four in declaration
 * order.
 */
package com.daltalia.model;

public class ConfigInfo {
public String PROD_TYPE;
public String PROD_SALE_UNIT;
public String PROD_LEVEL;
public String PROD_PACKAGE;
@Override
public String toString() {
	return "ConfigInfo [PROD_TYPE=" + PROD_TYPE + ", PROD_SALE_UNIT="
			+ PROD_SALE_UNIT + ", PROD_LEVEL=" + PROD_LEVEL + ", PROD_PACKAGE="
			+ PROD_PACKAGE + "]";
}



}
