package com.cynezo.android.eve.api;

/**
 * Public look-up of the names of characters by their IDs.
 */
public final class CharacterNamesRequest extends EveRequest {

	public CharacterNamesRequest(long[] ids) {
		super("/eve/CharacterName.xml.aspx", 0);
		// All IDs go in a single ids parameter.
		putParam("ids", ids);
	}
}
