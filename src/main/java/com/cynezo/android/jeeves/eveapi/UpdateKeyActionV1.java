/*
 * Deprecated account update for the older user ID and API key pair. createRequests resets both
 * results and asks for account status and the character list, and the single-response doCompleted
 * keeps each result while doError clears them. The array-taking doCompleted writes the account
 * through ContentHelper, then inserts or updates one character row per listed character. A
 * character list error clears both fields at the moment it is handled.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cynezo.android.eve.api.AccountStatusRequest;
import com.cynezo.android.eve.api.AccountStatusResponse;
import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.character.AccountStatus;
import com.cynezo.android.eve.api.character.CharacterListRequest;
import com.cynezo.android.eve.api.character.CharacterListResponse;
import com.cynezo.android.eve.api.character.EveCharacter;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.content.ContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * <p>
 * Performs {@link AccountStatus} and character list requests and
 * updates contents accordingly.
 * </p>
 *
 * @deprecated
 */
@Deprecated
final class UpdateKeyActionV1 extends AbstractEveAction {
	private final String userID;
	private final String apiKey;
	
	/**
	 * Null after a reset or an error; otherwise set from the account status response.
	 */
	private AccountStatus accountStatus = null;
	private List characters  = null;

	/**
	 * <p>
	 * 	Creates V1 update action. 
	 * </p>
	 * 
	 * @param context
	 * 		Application context
	 * @param userID
	 * 		Non-blank user id
	 * @param apiKey
	 * 		API key
	 */
	public UpdateKeyActionV1(Context context, String userID, String apiKey) {
		super(context);
		Validate.isTrue(StringUtils.isNotBlank(userID), "userID");
		Validate.isTrue(StringUtils.isNotBlank(userID), "apiKey");

		this.userID = userID;
		this.apiKey = apiKey;
		
		accountStatus = null;
		characters = null;
	}
	
	@Override
	public final EveRequest[] createRequests() {
		/*
		 * Reset
		 */
		accountStatus = null;
		characters = null;
		
		List reqs = new ArrayList(2);
		reqs.add(new AccountStatusRequest(userID, apiKey, true));
		reqs.add(new CharacterListRequest(userID, apiKey));
		return (EveRequest[])reqs.toArray(new EveRequest[0]);
	}

	@Override
	protected final void doCompleted(EveRequest request, EveResponse response) {
		if (response instanceof AccountStatusResponse)
			accountStatus = ((AccountStatusResponse)response).getAccountStatus();
		else
		if (response instanceof CharacterListResponse) {
			characters = ((CharacterListResponse)response).getCharacters();
		
		}
	}

	@Override
	protected final void doCompleted(EveRequest[] requests, EveResponse[] responses) {
		// If only the character list succeeded, the account is still written, with a null status.
		ContentResolver resolver = getContentResolver();
		
		/*
		 * In case of error AccountStatus and CharList are left null.
		 * 
		 * So, if both are null, there's no point continuing.
		 */
		if ((accountStatus == null) && (characters == null))
			return;
		
		/*
		 * Update account info
		 */
		ContentHelper.updateV1Account(resolver, userID, apiKey, accountStatus);

		// Stops after the account write when no character list is held.
		if (characters == null)
			return;
		
		/*
		 * Update characters
		 */
		ContentValues values = new ContentValues();
		for (Object x : characters) {
			EveCharacter character = (EveCharacter) x;
			long id = character.getCharacterID();
			
			Uri data = ContentUris.withAppendedId(ContentProvider.CHARACTER, id);
			// The existence check chooses between update and insert, because a new row also needs
			// _id and eve_id.
			Cursor exists = resolver.query(data, new String[] {"_id"}, null, null, null);
			// For example, a count of 1 updates the row and a count of 0 inserts one.
			boolean doUpdate = exists.getCount() == 0 ? false : true;
			exists.close();
			
			values.put("char_name", character.getCharacterName());
			values.put("corp_id", character.getCorporationID());
			values.put("corp_name", character.getCorporationName());
			
			if (doUpdate) {
				resolver.update(data, values, null, null);
			}
			else {
				values.put("_id", id);
				values.put("eve_id", userID);
				resolver.insert(data, values);
			}
			// values is reused across iterations, and clearing it keeps one insert's _id and
			// eve_id out of the next character's update.
			values.clear();
		}
	}
	
	@Override
	protected final void doError(EveRequest request, EveResponse response) {
		// An account status error clears only the status, so characters can still be written.
		if (request instanceof AccountStatusRequest)
			accountStatus = null;
		
		if (request instanceof CharacterListRequest) {
			accountStatus = null;
			characters = null;
		}
	}

	/**
	 * Null until an account status response has been kept, and after any error.
	 */
	public final AccountStatus getAccountStatus() {
		return accountStatus;
	}
	
	public final List getCharacters() {
		return characters;
	}

	public final String getUserID() {
		return userID;
	}
}
