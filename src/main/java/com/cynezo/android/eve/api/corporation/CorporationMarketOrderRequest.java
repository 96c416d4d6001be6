/*
 * Builds the corporation market orders request with access mask 4096 for one non-blank corporation
 * ID.
 */
package com.cynezo.android.eve.api.corporation;

public final class CorporationMarketOrderRequest extends CorporationRequest {

	public CorporationMarketOrderRequest(String corporationID) {
		super("/corp/MarketOrders.xml.aspx", 4096, corporationID);
	}
}
