/*
 * Character request for the CharacterInfo path under /eve, with access mask 16777216.
 */
package com.cynezo.android.eve.api.character;

public final class CharacterInfoRequest extends CharacterRequest {

	public CharacterInfoRequest(String characterID) {
		super("/eve/CharacterInfo.xml.aspx", 16777216, characterID);
	}
}
