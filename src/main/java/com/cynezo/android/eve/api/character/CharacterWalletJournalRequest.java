/*
 * Wallet journal request with access mask 2097152, account key 1000 and a row count; the short
 * constructor asks for 100 rows.
 */
package com.cynezo.android.eve.api.character;

public final class CharacterWalletJournalRequest extends CharacterRequest {

	public CharacterWalletJournalRequest(String characterID) {
		this(characterID, 100, -1);
	}

	public CharacterWalletJournalRequest(String characterID, int rowCount, long fromID) {
		super("/char/WalletJournal.xml.aspx", 2097152, characterID);

		// wallet account key is fixed
		super.putParam("accountKey", Integer.toString(1000));
		super.putParam("rowCount", Integer.toString(rowCount));
		// -1 marks no fromID, so that parameter is left out.
		if (-1 != fromID) {
			super.putParam("fromID", Long.toString(fromID));
		}
	}
}
