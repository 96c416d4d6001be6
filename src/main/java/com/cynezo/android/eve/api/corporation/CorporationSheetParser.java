/*
 * Reads a corporation sheet reply into one CorporationSheet and passes it to the response through
 * setCorporationInfo when eveapi/result ends. Each listed element sets the property of the same
 * name from its text.
 */
package com.cynezo.android.eve.api.corporation;

import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetNextRule;

import org.apache.commons.digester.Digester;

public final class CorporationSheetParser extends EveXMLParser {
	/**
	 * Each entry is both the element under eveapi/result and the CorporationSheet property it
	 * sets.
	 */
	private static final String[]	ELEMENTS	= { "corporationID", "corporationName", "ticker", "ceoID", "ceoName", "stationID",
			"stationName", "description", "url", "allianceID", "allianceName", "taxRate", "memberCount", "shares" };

	public CorporationSheetParser() {
		super(CorporationSheetResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result", CorporationSheet.class);
		for (String element : ELEMENTS)
			digester.addBeanPropertySetter("eveapi/result/" + element);
		digester.addRule("eveapi/result", new SetNextRule("setCorporationInfo"));
	}
}
