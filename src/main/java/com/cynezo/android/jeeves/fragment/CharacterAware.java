package com.cynezo.android.jeeves.fragment;

import com.cynezo.android.jeeves.content.JeevesCharacter;

/**
 * Lets a fragment receive the character whose details it should show.
 */
public interface CharacterAware {

	/**
	 * Sets the current character.
	 * @param character The character.
	 */
	void setCharacter(JeevesCharacter character);
}
