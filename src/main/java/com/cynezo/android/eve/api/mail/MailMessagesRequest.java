/*
 * Builds the character mail messages request with access mask 2048 for one character ID.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.character.CharacterRequest;

public final class MailMessagesRequest extends CharacterRequest {

	public MailMessagesRequest(String characterID) {
		super("/char/MailMessages.xml.aspx", 2048, characterID);
	}

}
