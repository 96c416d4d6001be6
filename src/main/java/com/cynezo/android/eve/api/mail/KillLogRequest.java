package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.character.CharacterRequest;

/**
 * This request is used to fetch the KillLog from the API.
 */
public final class KillLogRequest extends CharacterRequest {

	public KillLogRequest(String characterID) {
		// Character request for the kill log, sent with access mask 256.
		super("/char/KillLog.xml.aspx", 256, characterID);
	}

}
