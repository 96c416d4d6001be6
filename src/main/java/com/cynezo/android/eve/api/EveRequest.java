/*
 * Holds what identifies one API call: a page path, an integer mask and a name-to-string parameter
 * map that subclasses fill through the putParam overloads. Array values are joined into one
 * comma-separated string, and a null array is stored as a null entry under its name.
 */
package com.cynezo.android.eve.api;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class EveRequest {
	/**
	 * Authenticated requests expose their credentials through getKey and getKeyID; Public declares
	 * no members.
	 */
	public interface Authenticated {
		public abstract String getKey();

		public abstract String getKeyID();
	}

	public interface Public {
	}

	private String	page;
	private int		mask;
	private Map		params;

	protected EveRequest(String page, int mask) {
		this.page = page;
		this.mask = mask;
		params = new HashMap(2);
	}

	public final int getMask() {
		return mask;
	}

	public final String getPage() {
		return page;
	}

	public final Map getParameters() {
		return params;
	}

	public final void putParam(String name, String value) {
		params.put(name, value);
	}

	/**
	 * For example, {1, 2, 3} is joined as "1,2,3," and then loses its trailing comma to become
	 * "1,2,3"; an empty array stores an empty string.
	 */
	protected final void putParam(String name, long value[]) {
		if (value != null) {
			String valueString = "";
			for (long l : value) {
				valueString = valueString + Long.toString(l) + ",";
			}

			valueString = StringUtils.removeEnd(valueString, ",");
			params.put(name, valueString);
		} else {
			params.put(name, null);
		}
	}

	protected final void putParam(String name, String value[]) {
		if (value != null) {
			String valueString = "";
			for (String element : value) {
				valueString = valueString + element + ",";
			}

			valueString = StringUtils.removeEnd(valueString, ",");
			params.put(name, valueString);
		} else {
			params.put(name, null);
		}
	}

	protected final void removeParam(String name) {
		params.remove(name);
	}
}
