package com.cynezo.android.eve.api;

/**
 * Asks for the mask, type, expiry and characters of a key; it carries its own credentials.
 */
public final class AccessInfoRequest extends EveRequest implements EveRequest.Authenticated {

	private String	keyID;
	private String	key;

	/**
	 * vCode is both sent as a parameter and kept for getKey, so the request reports its own
	 * credentials.
	 */
	public AccessInfoRequest(String keyID, String vCode) {
		super("/account/APIKeyInfo.xml.aspx", 0);
		this.keyID = keyID;
		putParam("keyID", keyID);
		this.key = vCode;
		putParam("vCode", vCode);
	}

	@Override
	public final String getKey() {
		return key;
	}

	@Override
	public final String getKeyID() {
		return keyID;
	}
}
