/*
 * Turns each result row into a WalletTransaction, sets its fields from the row's attributes and
 * passes it on through a SetNextRule naming addTransaction.
 */
package com.cynezo.android.eve.api;

import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import org.apache.commons.digester.Digester;

public final class WalletTransactionsParser extends EveXMLParser {
	/**
	 * The names starting with transaction reach setTransactionDateTime, setTransactionID and
	 * setTransactionType; the others match setters directly.
	 */
	private static final String[]	ATTRIBUTES	= { "transactionDateTime", "transactionID", "quantity", "typeName",
			"price", "clientID", "clientName", "stationID", "stationName", "transactionType" };

	public WalletTransactionsParser() {
		super(WalletTransactionsResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result/rowset/row", WalletTransaction.class);
		digester.addRule("eveapi/result/rowset/row", new SetAttributePropertyRule(ATTRIBUTES));
		digester.addRule("eveapi/result/rowset/row", new SetNextRule("addTransaction"));
	}
}
