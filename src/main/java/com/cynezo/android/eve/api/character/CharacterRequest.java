/*
 * Base for per-character requests: it passes the path and access mask to EveRequest, sends
 * characterID as a parameter, and leaves the key ID and key null until setKeyID and setKey are
 * called.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.EveRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public abstract class CharacterRequest extends EveRequest implements EveRequest.Authenticated {

	private String characterID = null;

	private String keyID = null;
	private String key = null;

	public CharacterRequest(String apiPath, int accessMask, String characterID) {
		super(apiPath, accessMask);

		// A null, empty or whitespace-only ID throws IllegalArgumentException before the parameter
		// is stored.
		Validate.isTrue(StringUtils.isNotBlank(characterID), "characterID");
		super.putParam("characterID", characterID);
		this.characterID = characterID;
	}

	public final String getCharacterID() {
		return this.characterID;
	}

	@Override
	public final String getKey() {
		return key;
	}

	@Override
	public final String getKeyID() {
		return keyID;
	}

	/**
	 * @param value
	 *            the key
	 */
	public final void setKey(String value) {
		this.key = value;
	}

	/**
	 * @param value
	 *            the keyID to set
	 */
	public final void setKeyID(String value) {
		this.keyID = value;
	}
}
