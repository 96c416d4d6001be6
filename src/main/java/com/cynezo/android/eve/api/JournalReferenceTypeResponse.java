/*
 * Maps reference type IDs (Long) to their names; a repeated ID overwrites the earlier name, and
 * getReferences returns the live map.
 */
package com.cynezo.android.eve.api;

import java.util.HashMap;
import java.util.Map;

public class JournalReferenceTypeResponse extends EveResponse {
	private Map referenceTypes;

	public JournalReferenceTypeResponse() {
		referenceTypes = new HashMap();
	}

	public void addReference(Long key, String value) {
		referenceTypes.put(key, value);
	}

	public Map getReferences() {
		return referenceTypes;
	}
}
