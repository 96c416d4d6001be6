/*
 * Reads each result row's characterID and name attributes straight into a CharacterNamesResponse,
 * with no object created per row.
 */
package com.cynezo.android.eve.api;

import com.cynezo.android.eve.api.parser.BaseRule;
import com.cynezo.android.eve.api.parser.EveXMLParser;

import org.apache.commons.digester.Digester;
import org.xml.sax.Attributes;

public final class CharacterNamesParser extends EveXMLParser {
	/**
	 * Adds each row's characterID and name to the response.
	 */
	static final class AddNameRule extends BaseRule {
		public final void doBegin(String qName, Attributes attrs) {
			CharacterNamesResponse resp = (CharacterNamesResponse) digester.peek();
			// A row without characterID throws NumberFormatException, and a repeated ID replaces
			// the earlier name in the response's map.
			resp.addName(Long.parseLong(attrs.getValue("characterID")), attrs.getValue("name"));
		}
	}

	public CharacterNamesParser() {
		super(CharacterNamesResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addRule("eveapi/result/rowset/row", new AddNameRule());
	}
}
