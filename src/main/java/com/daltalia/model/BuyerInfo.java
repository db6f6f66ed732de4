/*
 * Holds the same two store fields as BlackInfo, an int id and a name, printed by toString.
 */
package com.daltalia.model;

public class BuyerInfo {
	
	
	
	public int retailStoreId;
	public String retailStoreName;
	


	@Override
	public String toString() {
		return "BuyerInfo [retailStoreId=" + retailStoreId
				+ ", retailStoreName=" + retailStoreName + "]";
	}


	
}
