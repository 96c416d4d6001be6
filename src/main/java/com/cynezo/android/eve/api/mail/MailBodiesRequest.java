package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.character.CharacterRequest;

public final class MailBodiesRequest extends CharacterRequest {
	/**
	 * The message IDs for which the corresponding message will be fetched.
	 */
	private long[] messageIds;

	/**
	 * The array is stored as given, not copied, and is also passed on as the "ids" request
	 * parameter.
	 */
	public MailBodiesRequest(String characterID, long[] ids) {
		super("/char/MailBodies.xml.aspx", 512, characterID);
		messageIds = ids;
		putParam("ids", ids);
	}

	/**
	 * Retrieves this request's mail message identifiers.
	 * 
	 * @return this request's mail message identifiers.
	 */
	public final long[] getMessages() {
		return messageIds;
	}
}
