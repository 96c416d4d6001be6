package com.cynezo.android.eve.api.corporation;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveRequest.Authenticated;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Base of the corporation requests: it checks the corporation ID and puts it into the request
 * parameters once, at construction.
 */
public abstract class CorporationRequest extends EveRequest implements Authenticated {

	/**
	 * The key ID and key start as null and are filled only through the setters after construction.
	 */
	private String	keyID			= null;
	private String	key				= null;
	private String	corporationID	= null;

	public CorporationRequest(String URLPath, int accessMask, String cid) {
		super(URLPath, accessMask);
		// A null, empty or whitespace-only ID is rejected with IllegalArgumentException before any
		// parameter is set.
		Validate.isTrue(StringUtils.isNotBlank(cid), "corporationID");
		putParam("corporationID", cid);
		corporationID = cid;
	}

	/**
	 * Returns this request's corporation ID.
	 * 
	 * @return the id of the corporation used with this request.
	 */
	public final String getCorporationID() {
		return corporationID;
	}

	/**
	 * Use this method to retrieve the current request's API key.
	 * 
	 * @return the API key associated with this request.
	 */
	public final String getKey() {
		return key;
	}

	/**
	 * Use this method to retrieve the kay id associated with this request.
	 * 
	 * @return this request's key id.
	 */
	public final String getKeyID() {
		return keyID;
	}

	/**
	 * Use this method to set the request's authentication key.
	 * 
	 * @param key the new key.
	 */
	public final void setKey(String key) {
		this.key = key;
	}

	/**
	 * Invoke this method to set the key id assigned to this request.
	 * 
	 * @param keyID the new key id.
	 */
	public final void setKeyID(String keyID) {
		this.keyID = keyID;
	}
}
