/*
 * Turns each result row into a WalletJournalEntry, sets its fields from the row's attributes and
 * passes it on through a SetNextRule naming addTransaction.
 */
package com.cynezo.android.eve.api;

import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import org.apache.commons.digester.Digester;

public final class WalletJournalParser extends EveXMLParser {
	/**
	 * date and refID reach setDate and setRefID, which fill when and id; the other names match
	 * setters directly.
	 */
	private static final String[]	ATTRIBUTES	= { "date", "refID", "refTypeID", "ownerName1", "ownerID1", "ownerName2",
			"ownerID2", "amount", "balance", "reason", "taxAmount" };

	public WalletJournalParser() {
		super(WalletJournalResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result/rowset/row", WalletJournalEntry.class);
		digester.addRule("eveapi/result/rowset/row", new SetAttributePropertyRule(ATTRIBUTES));
		digester.addRule("eveapi/result/rowset/row", new SetNextRule("addTransaction"));
	}
}
