/*
 * Character request for the market orders path, sent with access mask 4096 and the given character
 * ID.
 */
package com.cynezo.android.eve.api.character;

public final class CharacterMarketOrderRequest extends CharacterRequest {

	/**
	 * @param characterID
	 *            the *auth* characterID
	 */
	public CharacterMarketOrderRequest(String characterID) {
		super("/char/MarketOrders.xml.aspx", 4096, characterID);
	}
}
