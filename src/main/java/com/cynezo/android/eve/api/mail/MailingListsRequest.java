/*
 * Builds the character mailing lists request with access mask 1024 for one character ID.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.character.CharacterRequest;

public final class MailingListsRequest extends CharacterRequest {

	public MailingListsRequest(String characterID) {
		super("/char/mailinglists.xml.aspx", 1024, characterID);
	}

}
