package com.cynezo.android.jeeves.content;

import org.apache.commons.lang.StringUtils;

/**
 * Data entry object represents an API key pair - api key id and its associated value code.
 *
 */
final class APIKey implements Comparable {
	String key;
	String name;
	Long keyID;	
	public APIKey(Long keyID, String key) {
		this.key = key;
		this.keyID = keyID;
	}
	/**
	 * Orders by id, then by code text; both must be non-null.
	 */
	private static int compare(APIKey key, APIKey key2) {
	    final int c = key.keyID.compareTo(key2.keyID);
	    return c == 0 ? key.key.compareTo(key2.key) : c;
	}
	
	/**
	 * External function for validation of Eve API key pairs.
	 * @param keyID
	 * @param keyCode
	 * @return true if the key passes validation, false otherwise
	 */
	static boolean validate(String keyID, String keyCode) {
		if (StringUtils.isBlank(keyID))
			return false;
		try {
			Long.parseLong(keyID);
		} catch (NumberFormatException e) {
			return false;
		}
		// The code must be 20 to 64 characters long, e.g. 19 fails and 64 passes.
		return StringUtils.isBlank(keyCode) ? false : keyCode.length() > 19 && keyCode.length() < 65;
	}
	/**
	 * Compares two keys by their apiids and verification code capabilities.
	 */
	public final int compareTo(APIKey key) {
	    // A null argument sorts this key after it.
	    return key == null ? 1 : this == key ? 0 : compare(this, key);
	}
	/**
	 * Calls on compareTo(APIKey)
	 */
	public final int compareTo(Object key) {
	    return compareTo((APIKey)key);
	}
	/**
	 * APIKeys objects are equal, when they both describe the same keyID and verification code.<br>
	 * Null or objects of other types will produce a false value.
	 * @param object
	 * @return true if supplied object is APIKEY and represents same data as this object; false otherwise
	 */
	public final boolean equals(final Object object) {
	    return object instanceof APIKey && compare(this, (APIKey)object) == 0;
	}
	public final int hashCode() {
	    // Uses only the code, which stays consistent with equals since equal keys share it.
	    return key == null ? 0 : key.hashCode();
	}
	public final String toString() {
		return String.format("userId='%s'; apiKey='%s'", keyID, key);
	}
}
