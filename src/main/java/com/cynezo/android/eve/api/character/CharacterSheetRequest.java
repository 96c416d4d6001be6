/*
 * Character request for the character sheet path with access mask 8.
 */
package com.cynezo.android.eve.api.character;

public final class CharacterSheetRequest extends CharacterRequest {

	public CharacterSheetRequest(String characterID) {
		super("/char/CharacterSheet.xml.aspx", 8, characterID);
	}
}
