/*
 * Builds a corporation wallet journal request with access mask 1048576 for one account key, a row
 * count and an optional starting entry ID.
 */
package com.cynezo.android.eve.api.corporation;

public final class CorporationWalletJournalRequest extends CorporationRequest {
	public CorporationWalletJournalRequest(String corporationID, int accountKey) {
		this(corporationID, accountKey, 100, -1);
	}

	public CorporationWalletJournalRequest(String corporationID, int accountKey, int rowCount, long fromID) {
		super("/corp/WalletJournal.xml.aspx", 1048576, corporationID);
		putParam("accountKey", Integer.toString(accountKey));
		putParam("rowCount", Integer.toString(rowCount));
		// A fromID of -1 leaves the parameter out. For example, the short constructor sends only
		// accountKey and rowCount=100.
		if (-1 != fromID) {
			putParam("fromID", Long.toString(fromID));
		}
	}
}
