/*
 * Receives EveCharacter objects through addCharacter, the method CharacterListParser names in its
 * SetNextRule, and returns the same list instance.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.EveResponse;

import java.util.LinkedList;
import java.util.List;

public class CharacterListResponse extends EveResponse {

	private List characters = new LinkedList();

	public void addCharacter(EveCharacter character) {
		characters.add(character);
	}

	public List getCharacters() {
		return this.characters;
	}
}
