/*
 * Holds a single string-to-string map named PAY_CHANNEL, which toString prints whole.
 */
package com.daltalia.model;

import java.util.Map;

public class RechargeWayInfo {
	public Map<String, String> PAY_CHANNEL;

	@Override
	public String toString() {
		return "RechargeWayInfo [PAY_CHANNEL=" + PAY_CHANNEL + "]";
	}
	
}
