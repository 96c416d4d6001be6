/*
 * Turns each row of a notifications reply into a NotificationMessage with header fields only,
 * added through addMessage.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import org.apache.commons.digester.Digester;

public final class NotificationsParser extends EveXMLParser {
	/**
	 * Each attribute name is also the NotificationMessage property it sets, so each needs a setter
	 * of that name.
	 */
	private static final String[]	ATTRIBUTES	= { "notificationID", "typeID", "senderID", "sentDate", "read" };

	public NotificationsParser() {
		super(NotificationsResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result/rowset/row", NotificationMessage.class);
		digester.addRule("eveapi/result/rowset/row", new SetAttributePropertyRule(ATTRIBUTES));
		digester.addRule("eveapi/result/rowset/row", new SetNextRule("addMessage"));
	}
}
