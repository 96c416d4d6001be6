/*
 * Builds the character notifications request with access mask 16384 for one character ID.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.character.CharacterRequest;

public final class NotificationsRequest extends CharacterRequest {
	public NotificationsRequest(String characterID) {
		super("/char/Notifications.xml.aspx", 16384, characterID);
	}
}
