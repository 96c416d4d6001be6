/*
 * Turns each row of a mail bodies reply into a MailMessage holding only its ID and body, and adds
 * it to the response through addMessage. The create, attribute and call rules fire on the same row
 * path in the order added.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import org.apache.commons.digester.Digester;

public final class MailBodiesParser extends EveXMLParser {
	private static final String[]	ATTRIBUTES	= { "messageID" };

	public MailBodiesParser() {
		super(MailBodiesResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result/rowset/row", MailMessage.class);
		// Only messageID is copied, so the body can be matched to its message; other row
		// attributes are ignored.
		digester.addRule("eveapi/result/rowset/row", new SetAttributePropertyRule(ATTRIBUTES));
		// The row's text is the body.
		digester.addCallMethod("eveapi/result/rowset/row", "setBody", 0);
		// Fires at the row's end, after the body text has been set.
		digester.addRule("eveapi/result/rowset/row", new SetNextRule("addMessage"));
	}
}
