/*
 * Builds the notification texts request with access mask 32768, sending the given notification IDs
 * as the ids parameter.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.character.CharacterRequest;

public final class NotificationTextRequest extends CharacterRequest {
	public NotificationTextRequest(String characterID, long[] ids) {
		super("/char/NotificationTexts.xml.aspx", 32768, characterID);
		putParam("ids", ids);
	}
}
