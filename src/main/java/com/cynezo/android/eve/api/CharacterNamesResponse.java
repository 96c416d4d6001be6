package com.cynezo.android.eve.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Character names by ID; an ID not in the reply gives null.
 */
public class CharacterNamesResponse extends EveResponse {
	private Map	names	= new HashMap();

	/**
	 * A repeated ID replaces the earlier name.
	 */
	public void addName(long id, String name) {
		names.put(Long.valueOf(id), name);
	}

	public String getName(long id) {
		return (String) names.get(Long.valueOf(id));
	}
}
