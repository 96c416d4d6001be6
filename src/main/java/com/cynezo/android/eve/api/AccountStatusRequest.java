package com.cynezo.android.eve.api;

/**
 * Asks for the account's paid time and logons; it carries its own credentials, as userID and
 * apiKey for a legacy key, else as keyID and vCode.
 */
public final class AccountStatusRequest extends EveRequest implements EveRequest.Authenticated {

	private String	keyID;
	private String	key;

	/**
	 * legacy only picks the parameter names; id and key are kept as given either way for getKeyID
	 * and getKey.
	 */
	public AccountStatusRequest(String id, String key, boolean legacy) {
		super("/account/AccountStatus.xml.aspx", 0);
		this.keyID = id;
		putParam(legacy ? "userID" : "keyID", id);
		this.key = key;
		putParam(legacy ? "apiKey" : "vCode", key);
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
