/*
 * Character request for the account balance path, sent with access mask 1.
 */
package com.cynezo.android.eve.api.character;

public final class AccountBalanceRequest extends CharacterRequest {

	public AccountBalanceRequest(String characterID) {
		super("/char/AccountBalance.xml.aspx", 1, characterID);
	}
}
