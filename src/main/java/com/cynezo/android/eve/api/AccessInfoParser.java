/*
 * Maps the key info reply onto an AccessInfoResponse: key attributes set its mask, type and
 * expiry, and each character row becomes an EveCharacter passed on through a SetNextRule naming
 * addCharacter.
 */
package com.cynezo.android.eve.api;

import com.cynezo.android.eve.api.character.EveCharacter;
import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import org.apache.commons.digester.Digester;

public final class AccessInfoParser extends EveXMLParser {

	public AccessInfoParser() {
		super(AccessInfoResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		// The names match setAccessMask, setType and setExpires on the response, so the type text
		// becomes 0, 1 or 2.
		digester.addRule("eveapi/result/key", new SetAttributePropertyRule(new String[] { "accessMask", "type", "expires" }));

		// Registered first, so the new EveCharacter stays on the stack while the later rules of
		// this path run.
		digester.addObjectCreate("eveapi/result/key/rowset/row", EveCharacter.class);
		digester.addRule("eveapi/result/key/rowset/row", new SetAttributePropertyRule(new String[] { "characterID", "characterName",
				"corporationID", "corporationName" }));
		digester.addRule("eveapi/result/key/rowset/row", new SetNextRule("addCharacter"));
	}
}
