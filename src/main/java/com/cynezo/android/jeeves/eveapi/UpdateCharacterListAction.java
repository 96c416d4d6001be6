/*
 * Fetches the characters on one API key and writes each into the content provider's character
 * table. createRequests resets state and builds a single CharacterListRequest with the key from
 * EveAPIKeyHelper; doCompleted marks the key authenticated, stores every character returned, and
 * collects them for getCharacters.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.character.CharacterListRequest;
import com.cynezo.android.eve.api.character.CharacterListResponse;
import com.cynezo.android.eve.api.character.EveCharacter;
import com.cynezo.android.jeeves.content.ContentProvider;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.Validate;

final class UpdateCharacterListAction extends AbstractEveAction {
	private List characters;
	private boolean authenticated = false;
	private long userID;

	public UpdateCharacterListAction(Context cxt, long userID) {
		super(cxt);

		// A negative userID makes Validate throw IllegalArgumentException.
		Validate.isTrue(userID >= 0, "userID");

		this.userID = userID;
		this.characters = new LinkedList();
	}

	private void doneInBackground(CharacterListRequest request, CharacterListResponse response) {
		List characters = response.getCharacters();
		// An empty list leaves the stored characters as they are.
		if (characters.size() != 0) {
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();
			EveCharacter ec;
			for (Iterator it = characters.iterator(); it.hasNext();) {
				ec = (EveCharacter) it.next();
				this.characters.add(ec);
				values.clear();

				long chid = ec.getCharacterID();
				Uri uri = ContentUris.withAppendedId(ContentProvider.CHARACTER, chid);
				// Deleting before inserting replaces any row for this character id, so a character
				// listed again is rewritten instead of duplicated.
				cr.delete(uri, null, null);

				values.put(BaseColumns._ID, chid);
				values.put("char_name", ec.getCharacterName());
				values.put("corp_id", ec.getCorporationID());
				values.put("corp_name", ec.getCorporationName());
				// Records which key listed the character.
				values.put("eve_id", request.getKeyID());
				cr.insert(uri, values);
				values.clear();
			}
		}
	}

	@Override
	public final EveRequest[] createRequests() {
		// Cleared so a repeated run does not accumulate characters nor keep the last authentication.
		characters.clear();
		authenticated = false;
		String key = EveAPIKeyHelper.getApiKeyV1(getContentResolver(), userID);
		return new EveRequest[] { new CharacterListRequest(Long.toString(userID), key) };
	}

	@Override
	protected final void doCompleted(EveRequest request, EveResponse response) {
		// Set only when a response arrives, so after createRequests it stays false unless
		// doCompleted runs.
		authenticated = true;
		doneInBackground((CharacterListRequest) request, (CharacterListResponse) response);
	}

	public final boolean getAuthenticated() {
		return authenticated;
	}

	/**
	 * Fixed message, the same whatever the failure.
	 */
	public final String getAuthenticationError() {
		return "Invalid Api Key (deprecated).";
	}

	public final List getCharacters() {
		return characters;
	}
}
