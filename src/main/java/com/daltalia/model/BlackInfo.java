/*
 * Pairs a numeric retail store id with its name; toString prints both.
 */
package com.daltalia.model;

public class BlackInfo {
	public int retailStoreId;
	public String retailStoreName;
	@Override
	public String toString() {
		return "BlackInfo [retailStoreId=" + retailStoreId
				+ ", retailStoreName=" + retailStoreName + "]";
	}
}
