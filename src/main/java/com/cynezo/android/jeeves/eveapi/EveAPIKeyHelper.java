/*
 * Finds stored API credentials for EVE requests and reads key values and key versions through the
 * content resolver. authenticate tries, in turn, keys already set on the request, a newer-style
 * key whose access mask covers the request, and an older-style key. It adds the found values as
 * request parameters, and key lookups are addressed by corporation or character id. The single-key
 * helpers query the same keys URI, where the l=true parameter selects older-style keys.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.character.CharacterRequest;
import com.cynezo.android.eve.api.corporation.CorporationRequest;
import com.cynezo.android.jeeves.content.ContentProvider;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public final class EveAPIKeyHelper {
	private static final String LOG = "Jeeves.API";

	public enum ApiKeyVersion {
		V1, V2
	}

	/**
	 * Reads the first matching row and prefers the f_api value, falling back to l_api when that is
	 * blank. Returns false and adds no parameters if no row matches or both values are blank.
	 */
	private static boolean addAPIKeysV1(ContentResolver cr, EveRequest request) {
		Uri uri = buildKeyURI(request, true);
		if (uri == null) {
			return false;
		}
		Cursor cursor = cr.query(uri, new String[] { "_id", "l_api", "f_api" }, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return false;
		}
		cursor.moveToFirst();
		String userID = cursor.getString(cursor.getColumnIndex("_id"));
		String apiKey = cursor.getString(cursor.getColumnIndex("f_api"));
		if (StringUtils.isBlank(apiKey)) {
			apiKey = cursor.getString(cursor.getColumnIndex("l_api"));
		}
		if (StringUtils.isBlank(apiKey)) {
			apiKey = cursor.getString(cursor.getColumnIndex("l_api"));
		}
		cursor.close();
		if (StringUtils.isBlank(apiKey)) {
			return false;
		}
		request.putParam("userID", userID);
		request.putParam("apiKey", apiKey);
		return true;
	}
	
	private static final boolean addAPIKeysV2(ContentResolver cr, EveRequest request) {
		Uri uri = buildKeyURI(request, false);
		if( uri == null ) {
			return false;
		}
		// Only keys with a status below 1 count, and only if they never expire (expires below 1)
		// or expire later than the current time in milliseconds.
		Cursor cursor = cr.query(uri, null, "status < 1 AND ((expires < 1) OR (expires > " + System.currentTimeMillis() + "))", null, null);
		if( cursor.getCount() == 0 ) {
			cursor.close();
			return false;
		}
		else {
			for( cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext() ) {
				int mask = cursor.getInt(cursor.getColumnIndex("mask"));
				// The key must grant every bit the request needs. A request mask of 6 matches a
				// key mask of 14, since 14 & 6 is 6, but it does not match a key mask of 4.
				if( (mask & request.getMask()) == request.getMask() ) {
					String key = cursor.getString(cursor.getColumnIndex("keyValue"));
					String keyID = cursor.getString(cursor.getColumnIndex("_id"));
					request.putParam("keyID", keyID);
					request.putParam("vCode", key);
					cursor.close();
					return true;
				}
			}
			cursor.close();
			return false;
		}
	}

	/**
	 * Returns true without changes for requests that need no authentication or already carry both
	 * a key and a key id. A request that is also public still succeeds when no stored key is
	 * found, and is then sent without credentials.
	 */
	public static boolean authenticate(ContentResolver cr, EveRequest request) {
		if (!(request instanceof EveRequest.Authenticated)) {
			return true;
		}

		EveRequest.Authenticated ar = (EveRequest.Authenticated) request;
		if (StringUtils.isNotBlank(ar.getKey()) && StringUtils.isNotBlank(ar.getKeyID())) {
			return true;
		}

		if (addAPIKeysV2(cr, request)) {
			return true;
		}

		if (addAPIKeysV1(cr, request)) {
			return true;
		}

		if (request instanceof EveRequest.Public) {
			return true;
		}
		return false;
	}

	private static Uri buildKeyURI(EveRequest request, boolean v1) {
		Uri.Builder ub = null;
		// Corporation is checked first, so a request of both kinds is looked up by corporation id;
		// any other request type has no key URI.
		if (request instanceof CorporationRequest) {
			CorporationRequest cr = (CorporationRequest) request;
			ub = ContentProvider.KEYS.buildUpon().appendPath("corporation").appendPath(cr.getCorporationID());
		} else if (request instanceof CharacterRequest) {
			CharacterRequest cr = (CharacterRequest) request;
			ub = ContentProvider.KEYS.buildUpon().appendPath("character").appendPath(cr.getCharacterID());
		}
		if( ub == null ) {
			return null;
		}
		return v1 ? ub.appendQueryParameter("l", "true").build() : ub.build();
	}

	final static String getApiKeyV1(ContentResolver cr, long keyID) {
		Uri uri = ContentProvider.KEYS.buildUpon().appendPath("key").appendPath(Long.toString(keyID))
			.appendQueryParameter("l", "true").build();
		Cursor cursor = cr.query(uri, new String[] { "l_api", "f_api" }, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		String fApi = cursor.getString(cursor.getColumnIndex("f_api"));
		String lApi = cursor.getString(cursor.getColumnIndex("l_api"));
		cursor.close();
		return StringUtils.isBlank(fApi) ? lApi : fApi;
	}
	
	final static String getApiKeyV2(ContentResolver cr, long keyID) {
		Uri uri = ContentProvider.KEYS.buildUpon().appendPath("key").appendPath(Long.toString(keyID)).build();
		Cursor cursor = cr.query(uri, new String[] { "keyValue" }, null, null, null );
		if( cursor.getCount() == 0 ) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		String apiKey = cursor.getString(0);
		cursor.close();
		return apiKey;
	}

	/**
	 * Older-style keys are checked first, so an id present in both forms reports V1, and null
	 * means neither query found it. Validate rejects a null resolver or a negative id with
	 * IllegalArgumentException.
	 */
	public static ApiKeyVersion getApiKeyVersion(ContentResolver cr, long keyID) {
		Validate.notNull(cr, "ContentResolver");
		Validate.isTrue(keyID >= 0, "keyID");

		// Check for version 1 keys
		{
			Uri uri = ContentProvider.KEYS.buildUpon().appendPath("key").appendPath(Long.toString(keyID))
					.appendQueryParameter("l", "true").build();
			Cursor cursor = cr.query(uri, new String[] { "_id" }, null, null, null);
			boolean v1 = cursor.getCount() > 0;
			cursor.close();
			if (v1) {
				return ApiKeyVersion.V1;
			}
		}

		// Check for version 2
		{
			Uri uri = ContentProvider.KEYS.buildUpon().appendPath("key").appendPath(Long.toString(keyID)).build();
			Cursor cursor = cr.query(uri, new String[] { "_id" }, null, null, null);
			boolean v2 = cursor.getCount() > 0;
			cursor.close();
			if (v2) {
				return ApiKeyVersion.V2;
			}
		}

		// Not found
		return null;
	}
}
