package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.EveResponse;

/**
 * Holds at most one info object; getCharacterInfo is null until it is set.
 */
public final class CharacterInfoResponse extends EveResponse {

	private EveCharacterInfo info;

	/**
	 * @return the info
	 */
	public final EveCharacterInfo getCharacterInfo() {
		return info;
	}

	/**
	 * @param value
	 *            the info to set
	 */
	public final void setCharacterInfo(EveCharacterInfo value) {
		this.info = value;
	}
}
