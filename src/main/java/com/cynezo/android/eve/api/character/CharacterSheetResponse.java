package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.EveResponse;

public final class CharacterSheetResponse extends EveResponse {

	/**
	 * Null until setCharacter is called.
	 */
	private EveCharacter character;

	/**
	 * @return the character
	 */
	public final EveCharacter getCharacter() {
		return character;
	}

	/**
	 * @param value
	 *            the character to set
	 */
	public final void setCharacter(EveCharacter value) {
		this.character = value;
	}
}
