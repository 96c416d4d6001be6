/*
 * Turns each row of a notification texts reply into a NotificationMessage with its ID and body,
 * and adds it through addMessage. The create, attribute and call rules fire on the same row path
 * in the order added.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import org.apache.commons.digester.Digester;

public final class NotificationTextParser extends EveXMLParser {
	/**
	 * Only notificationID is copied, so the text can be matched to its notification.
	 */
	private static final String[]	ATTRIBUTES	= { "notificationID" };

	public NotificationTextParser() {
		super(NotificationTextResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result/rowset/row", NotificationMessage.class);
		digester.addRule("eveapi/result/rowset/row", new SetAttributePropertyRule(ATTRIBUTES));
		// The row's text is the body.
		digester.addCallMethod("eveapi/result/rowset/row", "setBody", 0);
		digester.addRule("eveapi/result/rowset/row", new SetNextRule("addMessage"));
	}
}
