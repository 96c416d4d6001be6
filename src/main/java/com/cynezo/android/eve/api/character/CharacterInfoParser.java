/*
 * Builds an EveCharacterInfo from the result element of a character info reply and hands it to the
 * response through setCharacterInfo. The object is created when eveapi/result begins. Each listed
 * child element sets the property of the same name from its text, and DateRule turns the two date
 * elements into times. EveXMLParser reads the common header elements before these rules run.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.EveAPI;
import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetNextRule;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;

public final class CharacterInfoParser extends EveXMLParser {
	/**
	 * Each name is both the child element under eveapi/result and the bean property its text is
	 * set on; a new entry needs a setter of that name on EveCharacterInfo.
	 */
	private static final String[]	ELEMENTS	= { "characterID", "skillPoints", "shipName", "shipTypeID", "shipTypeName",
			"lastKnownLocation", "securityStatus", "alliance", "allianceID" };

	/**
	 * The dates are kept as times, so they are parsed here.
	 */
	static final class DateRule extends Rule {
		@Override
		public void body(String namespace, String name, String text) {
			// The info created at eveapi/result stays on top of the stack while its child elements
			// are read.
			EveCharacterInfo info = (EveCharacterInfo) digester.peek();
			// Only the two date paths are bound to this rule, so any name other than allianceDate
			// is taken as corporationDate.
			if ("allianceDate".equals(name))
				info.setAllianceDate(EveAPI.parseDateTime(text));
			else
				info.setCorporationDate(EveAPI.parseDateTime(text));
		}
	}

	public CharacterInfoParser() {
		super(CharacterInfoResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result", EveCharacterInfo.class);
		for (String element : ELEMENTS)
			digester.addBeanPropertySetter("eveapi/result/" + element);
		Rule dates = new DateRule();
		digester.addRule("eveapi/result/allianceDate", dates);
		digester.addRule("eveapi/result/corporationDate", dates);
		// Fires at the end of eveapi/result, when the filled info is on top and the response
		// pushed by EveXMLParser is below it.
		digester.addRule("eveapi/result", new SetNextRule("setCharacterInfo"));
	}
}
