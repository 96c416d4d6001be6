/*
 * Checks an API key and stores what it grants. createRequests resets all results and asks for the
 * key's access info and account status, and the single-response doCompleted keeps each response.
 * The array-taking doCompleted then writes the key row and, depending on the key type, writes
 * character rows or one corporation row, collecting their IDs. doError records failures: account
 * status errors are ignored, other errors set authError, and some authentication error codes also
 * write an error state to the key row.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.cynezo.android.eve.api.AccessInfoRequest;
import com.cynezo.android.eve.api.AccessInfoResponse;
import com.cynezo.android.eve.api.AccountStatusRequest;
import com.cynezo.android.eve.api.AccountStatusResponse;
import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.character.AccountStatus;
import com.cynezo.android.eve.api.character.EveCharacter;
import com.cynezo.android.jeeves.content.ContentProvider;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

class UpdateKeyAction extends AbstractEveAction {
	private final long keyID;
	private final String keyValue;
	private final String  keyName;
	
	/**
	 * Holds the last error message; blank or null means the key authenticated.
	 */
	private String authError = null;
	private AccessInfoResponse accessInfo = null;
	private AccountStatusResponse accountStatus = null;
	
	/**
	 * Holds the IDs written in the last run; they are filled by doCompleted and cleared by
	 * createRequests.
	 */
	private List characters;
	private List corporations;
	
	public UpdateKeyAction(Context context, long keyID, String keyValue, String keyName) {
		super(context);
		Validate.isTrue(StringUtils.isNotBlank(keyValue), "keyValue");
		this.keyID = keyID;
		this.keyValue = keyValue;
		this.keyName = keyName;
		characters = new LinkedList();
		corporations = new LinkedList();
	}

	/**
	 * Updates the character row addressed by its ID and binds it to this key, then returns the ID
	 * for the characters list.
	 */
	private long updateCharacter(EveCharacter c) {
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();
		values.put("_id", c.getCharacterID());
		values.put("key_id", keyID);
		values.put("char_name", c.getCharacterName());
		values.put("corp_id", c.getCorporationID());
		values.put("corp_name", c.getCorporationName());
		resolver.update(ContentUris.withAppendedId(ContentProvider.CHARACTER, c.getCharacterID()), values, null, null);
		values.clear();
		return c.getCharacterID();
	}

	/**
	 * Stores the key's corporation and records the key's listed character as its CEO.
	 */
	private long updateCorporation(EveCharacter c) {
		ContentValues values = new ContentValues();
		values.put("key_id", keyID);
		values.put("_id", c.getCorporationID());
		values.put("corp_name", c.getCorporationName());
		values.put("ceo_id", c.getCharacterID());
		values.put("ceo_name", c.getCharacterName());
		Uri uri = ContentUris.withAppendedId(ContentProvider.CORPORATION, c.getCorporationID());
		getContentResolver().update(uri, values, null, null);
		values.clear();
		return c.getCorporationID();
	}
	
	private void updateKey(AccessInfoResponse info, AccountStatusResponse status) {
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();
		values.put("_id", keyID);
		values.put("keyValue", keyValue);
		values.put("mask", info.getAccessMask());
		if (StringUtils.isNotBlank(keyName))
			values.put("keyName", keyName);
		values.put("expires", info.getExpires());
		values.put("type", info.getType());
		// Status 0 marks the key as working and overwrites any earlier error code.
		values.put("status", 0);
		// Account status is optional: when its request failed it is null, and the account fields
		// are left as they were.
		if (status != null) {
			AccountStatus d = status.getAccountStatus();
			values.put("created", d.getCreationDate());
			values.put("paid_until", d.getPaidUntil());
			values.put("logon_count", d.getLogonCount());
			values.put("logon_minutes", d.getLogonMinutes());
		}
		
		// Key rows are addressed as KEYS/key/<keyID>.
		resolver.update(
				ContentProvider.KEYS.buildUpon().appendPath("key").appendPath(Long.toString(keyID)).build(),
				values,
				null,
				null
				);
		values.clear();
	}
	
	/**
	 * Writes a failed key state: mask and expiry set to zero, type -1, and the API error code and
	 * message as the status.
	 */
	private void updateKeyError(int code, String message) {
		ContentValues values = new ContentValues();
		values.put("_id", keyID);
		values.put("keyValue", keyValue);
		values.put("mask", 0);
		if (StringUtils.isNotBlank(keyName))
			values.put("keyName", keyName);
		values.put("expires", 0);
		values.put("type", -1);
		values.put("status", code);
		values.put("status_message", message);
		
		getContentResolver().update(
				ContentProvider.KEYS.buildUpon().appendPath("key").appendPath(Long.toString(keyID)).build(),
				values, 
				null,
				null
				);
		
		this.authError = message;
	}
	
	@Override
	public final EveRequest[] createRequests() {
		// Reset so that results from a previous run cannot leak into this one.
		authError = null;
		accessInfo = null;
		accountStatus = null;
		characters.clear();
		corporations.clear();

		return new EveRequest [] {
				new AccessInfoRequest(Long.toString(keyID), keyValue),
				new AccountStatusRequest(Long.toString(keyID), keyValue, false)
		};
	}

	@Override
	protected final void doCompleted(EveRequest request, EveResponse response) {
		if (response instanceof AccessInfoResponse)
			accessInfo = (AccessInfoResponse)response;
		else
		if (response instanceof AccountStatusResponse)
			accountStatus = (AccountStatusResponse)response;
	}
	

	@Override
	protected void doCompleted(EveRequest[] requests, EveResponse[] responses) {
		super.doCompleted(requests, responses);
		// Without access info nothing is written, whether or not the account status request
		// succeeded.
		if (accessInfo == null)
			return;
			
		List chars = accessInfo.getCharacters();
		
		// The key row is written before the character check, so a key with no characters is still
		// updated.
		updateKey(accessInfo, accountStatus);
		
		if (chars.size() == 0)
			return;
		
		// key types 0 and 2 list characters, type 1 is a corporation key
		switch (accessInfo.getType()) {
		// For example, a type 2 key listing three characters updates three rows and adds three
		// IDs.
		case 0:
		case 2:
			for (Object o : chars) {
				EveCharacter c= (EveCharacter)o;
				characters.add(updateCharacter(c));
			}
			break;
		case 1:
			// Only the first listed character is used, giving the corporation and its CEO; any
			// other key type writes nothing further.
			EveCharacter c = (EveCharacter)chars.get(0);
			corporations.add(updateCorporation(c));
			break;
		}
	}
	
	@Override
	protected void doError(EveRequest request, EveResponse response) {
		// do nothing if accountstatus fails
		if (request instanceof AccountStatusRequest)
			return;
		
		// A non-authentication error only records the message and leaves the key row unchanged.
		if (!response.hasAuthenticationError()) 
			authError = response.getErrorMessage();
		else {
			switch (response.getErrorCode()) {
			case 202:
			case 203:
			case 204:
			case 205:
			case 220:
			case 222:
				// Authentication errors with other codes are not written to the key row and leave
				// authError unset.
				updateKeyError(response.getErrorCode(), response.getErrorMessage());
			}
		}
	}
	
	
	
	/**
	 * True when no message was recorded, which includes an error that came without a message.
	 */
	public final boolean getAuthenticated() {
		return StringUtils.isBlank(authError);
	}
	
	public final String getAuthenticationError() {
		return authError;
	}
	
	public final List getCharacters() {
		return characters;
	}

	public final List getCorporations() {
		return corporations;
	}

	public final long getKeyID() {
		return keyID;
	}
	
	public final String getKeyName() {
		return keyName;
	}
	
	public final String getKeyValue() {
		return keyValue;
	}
}
