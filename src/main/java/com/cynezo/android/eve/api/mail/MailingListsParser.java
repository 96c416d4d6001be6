/*
 * Turns each row of a mailing lists reply into a MailingList added to the response through
 * addMailingList.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import org.apache.commons.digester.Digester;

public final class MailingListsParser extends EveXMLParser {
	/**
	 * Each attribute name is also the MailingList property it sets.
	 */
	private static final String[]	ATTRIBUTES	= { "listID", "displayName" };

	public MailingListsParser() {
		super(MailingListsResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result/rowset/row", MailingList.class);
		digester.addRule("eveapi/result/rowset/row", new SetAttributePropertyRule(ATTRIBUTES));
		digester.addRule("eveapi/result/rowset/row", new SetNextRule("addMailingList"));
	}
}
