/*
 * Builds a corporation wallet transactions request with access mask 2097152 for one account key, a
 * row count and an optional starting entry ID.
 */
package com.cynezo.android.eve.api.corporation;

public final class CorporationWalletTransactionsRequest extends CorporationRequest {
	public CorporationWalletTransactionsRequest(String corporationID, int accountKey) {
		this(corporationID, accountKey, 100, -1);
	}

	public CorporationWalletTransactionsRequest(String corporationID, int accountKey, int rowCount, long fromID) {
		super("/corp/WalletTransactions.xml.aspx", 2097152, corporationID);
		putParam("accountKey", Integer.toString(accountKey));
		putParam("rowCount", Integer.toString(rowCount));
		// A fromID of -1 leaves the parameter out. For example, the short constructor sends only
		// accountKey and rowCount=100.
		if (-1 != fromID) {
			putParam("fromID", Long.toString(fromID));
		}
	}
}
