/*
 * Configures a Digester so that each eveapi/result/rowset/row element of a character list reply
 * becomes one EveCharacter, filled from the row's attributes through the ATTRIBUTES map and handed
 * to a CharacterListResponse. The response class goes to the EveXMLParser superclass, and init
 * registers the row rules.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import java.util.HashMap;

import org.apache.commons.digester.Digester;

public final class CharacterListParser extends EveXMLParser {

	/**
	 * Row attribute to EveCharacter property; the rows carry the pilot's name as "name".
	 */
	private final static HashMap ATTRIBUTES = new HashMap();
	static {
		ATTRIBUTES.put("name", "characterName");
		ATTRIBUTES.put("characterID", "characterID");
		ATTRIBUTES.put("corporationID", "corporationID");
		ATTRIBUTES.put("corporationName", "corporationName");
	}

	public CharacterListParser() {
		super(CharacterListResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result/rowset/row", EveCharacter.class);
		digester.addRule("eveapi/result/rowset/row", new SetAttributePropertyRule(ATTRIBUTES));

		// The name addCharacter must match the method on CharacterListResponse that receives each
		// row's EveCharacter.
		digester.addRule("eveapi/result/rowset/row", new SetNextRule("addCharacter"));
	}
}
