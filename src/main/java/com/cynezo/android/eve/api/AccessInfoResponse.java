package com.cynezo.android.eve.api;

import com.cynezo.android.eve.api.character.EveCharacter;

import java.util.LinkedList;
import java.util.List;

/**
 * The key's access mask, its type (0 character, 1 corporation, 2 account), its expiry (0 for
 * none) and the characters it covers.
 */
public class AccessInfoResponse extends EveResponse {
	private int		accessMask;
	private int		type;
	private long	expires;
	/**
	 * Characters stay in reply order; getCharacters hands out this list itself.
	 */
	private List	characters	= new LinkedList();

	public int getAccessMask() {
		return accessMask;
	}

	public void setAccessMask(int value) {
		accessMask = value;
	}

	public int getType() {
		return type;
	}

	/**
	 * Takes the type as the API writes it: Character, Corporation or Account.
	 */
	public void setType(String value) {
		// Any other text, null included, gives 0, the character type.
		if ("Corporation".equals(value))
			type = 1;
		else if ("Account".equals(value))
			type = 2;
		else
			type = 0;
	}

	public long getExpires() {
		return expires;
	}

	/**
	 * A blank expiry gives 0, the no-expiry value. Other text must be yyyy-MM-dd HH:mm:ss, else
	 * IllegalArgumentException.
	 */
	public void setExpires(String value) {
		expires = EveAPI.parseDateTime(value);
	}

	public List getCharacters() {
		return characters;
	}

	public void addCharacter(EveCharacter character) {
		characters.add(character);
	}
}
