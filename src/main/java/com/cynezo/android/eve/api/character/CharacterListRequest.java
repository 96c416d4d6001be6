/*
 * Requests the account's character list with access mask 0 and no character ID; the key ID and key
 * are sent as the userID and apiKey parameters and kept for the Authenticated getters.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.EveRequest;

public final class CharacterListRequest extends EveRequest implements EveRequest.Authenticated {

	private String keyID;
	private String key;

	public CharacterListRequest(String apiKeyID, String apiKey) {
		super("/account/Characters.xml.aspx", 0);

		this.keyID = apiKeyID;
		super.putParam("userID", apiKeyID);
		this.key = apiKey;
		super.putParam("apiKey", apiKey);
	}

	@Override
	public final String getKey() {
		return key;
	}

	@Override
	public final String getKeyID() {
		return keyID;
	}
}
