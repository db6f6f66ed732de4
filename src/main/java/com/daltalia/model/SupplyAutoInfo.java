/*
 * Serializable wrapper for a single supplyAutoPreferentialId kept as text, with its
 * serialVersionUID fixed at 1.
 */
package com.daltalia.model;

import java.io.Serializable;

public class SupplyAutoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String supplyAutoPreferentialId;

	@Override
	public String toString() {
		return "SupplyAutoInfo [supplyAutoPreferentialId=" + supplyAutoPreferentialId + "]";
	}

}
