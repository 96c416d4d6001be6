/*
 * Wallet transactions request sent with access mask 4194304, account key 1000 and rowCount; the
 * one-argument constructor uses 100 rows and no fromID.
 */
package com.cynezo.android.eve.api.character;

public final class CharacterWalletTransactionsRequest extends CharacterRequest {

	public CharacterWalletTransactionsRequest(String characterID) {
		this(characterID, 100, -1);
	}

	public CharacterWalletTransactionsRequest(String characterID, int rowCount, long fromID) {
		super("/char/WalletTransactions.xml.aspx", 4194304, characterID);

		// wallet account key is fixed
		super.putParam("accountKey", Integer.toString(1000));
		super.putParam("rowCount", Integer.toString(rowCount));
		// Any fromID other than -1, including 0, is sent.
		if (-1 != fromID) {
			super.putParam("fromID", Long.toString(fromID));
		}
	}
}
