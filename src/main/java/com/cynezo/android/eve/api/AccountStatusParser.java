/*
 * Fills the account status of an AccountStatusResponse from the text of five result elements; one
 * StatusRule instance holds no fields, is registered for each path and tells the elements apart by
 * name.
 */
package com.cynezo.android.eve.api;

import com.cynezo.android.eve.api.character.AccountStatus;
import com.cynezo.android.eve.api.parser.EveXMLParser;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;

public final class AccountStatusParser extends EveXMLParser {
	/**
	 * Each name becomes the path eveapi/result/ followed by that name; a name added here also
	 * needs its own branch in StatusRule.body, since the last branch takes every unmatched name.
	 */
	private static final String[]	ELEMENTS	= { "userID", "paidUntil", "createDate", "logonCount", "logonMinutes" };

	/**
	 * Copies one element of the result onto the response's account status.
	 */
	static final class StatusRule extends Rule {
		@Override
		public void body(String namespace, String name, String text) {
			// No object is created for these paths, so the response is expected on top of the
			// stack.
			AccountStatus status = ((AccountStatusResponse) digester.peek()).getAccountStatus();
			text = text.trim();
			// Blank date text gives 0, and non-numeric text makes parseLong or parseInt throw
			// NumberFormatException.
			if ("userID".equals(name))
				status.setUserID(Long.parseLong(text));
			else if ("paidUntil".equals(name))
				status.setPaidUntil(EveAPI.parseDateTime(text));
			else if ("createDate".equals(name))
				status.setCreationDate(EveAPI.parseDateTime(text));
			else if ("logonCount".equals(name))
				status.setLogonCount(Integer.parseInt(text));
			else
				status.setLogonMinutes(Long.parseLong(text));
		}
	}

	public AccountStatusParser() {
		super(AccountStatusResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		Rule rule = new StatusRule();
		for (String element : ELEMENTS)
			digester.addRule("eveapi/result/" + element, rule);
	}
}
