/*
 * Builds the corporation account balance request with access mask 1 for one non-blank corporation
 * ID.
 */
package com.cynezo.android.eve.api.corporation;

public final class CorporationAccountBalanceRequest extends CorporationRequest {

	public CorporationAccountBalanceRequest(String corporationID) {
		super("/corp/AccountBalance.xml.aspx", 1, corporationID);
	}
}
