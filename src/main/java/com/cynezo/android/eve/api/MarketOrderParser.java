/*
 * Turns each result row into a MarketOrder, sets its fields from the row's attributes and passes
 * it on through a SetNextRule naming addOrder.
 */
package com.cynezo.android.eve.api;

import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import org.apache.commons.digester.Digester;

public final class MarketOrderParser extends EveXMLParser {
	/**
	 * Each name matches a MarketOrder setter; "bid" reaches setBid, which turns it into the buy
	 * flag.
	 */
	private static final String[]	ATTRIBUTES	= { "stationID", "volEntered", "volRemaining", "typeID", "price", "bid" };

	public MarketOrderParser() {
		super(MarketOrderResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result/rowset/row", MarketOrder.class);
		digester.addRule("eveapi/result/rowset/row", new SetAttributePropertyRule(ATTRIBUTES));
		digester.addRule("eveapi/result/rowset/row", new SetNextRule("addOrder"));
	}
}
