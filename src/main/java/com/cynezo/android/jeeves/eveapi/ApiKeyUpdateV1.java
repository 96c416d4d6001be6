/*
 * Refreshes the character list for a legacy key through UpdateCharacterListAction and reports on
 * one ACTION_UPDATE_KEY intent carrying the key id. When the key authenticates, each listed
 * character is queued as its own update by starting the service. When it does not, the same intent
 * is marked as an error and carries the authentication message.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;
import com.cynezo.android.eve.api.character.EveCharacter;

import java.util.Iterator;

class ApiKeyUpdateV1 extends ActionHandler {

	private Intent intent;

	public ApiKeyUpdateV1(Context context, EveHandler handler, long keyID) {
		super(context, handler, new UpdateCharacterListAction(context, keyID));
		intent = new Intent(EveAPIService.ACTION_UPDATE_KEY);
		intent.putExtra(EveAPIService.EXTRA_KEY_ID, keyID);
	}

	@Override
	protected Intent actionCompleted(EveAction action) {
		// The cast relies on the action being the UpdateCharacterListAction built in the
		// constructor, the only one execute runs.
		return actionCompleted((UpdateCharacterListAction) action);
	}

	protected Intent actionCompleted(UpdateCharacterListAction action) {
		if (action.getAuthenticated()) {
			Context context = getContext();
			Iterator<EveCharacter> iter = action.getCharacters().iterator();
			while (iter.hasNext()) {
				EveCharacter c = iter.next();

				Intent i = new Intent(context, EveAPIServiceImpl.class);
				i.setAction(EveAPIService.ACTION_UPDATE_CHARACTER);
				i.putExtra(EveAPIService.EXTRA_CHARACTER_ID,
						c.getCharacterID());
				// Each queued character update carries the '.limit' extra set to true.
				i.putExtra(
						EveAPIService.EXTRA_CHARACTER_ID + ".limit", true);
				context.startService(i);
			}
		} else {
			intent.putExtra(EveAPIService.EXTRA_ERROR, Boolean.TRUE);
			intent.putExtra(EveAPIService.EXTRA_ERROR_MESSAGE, action.getAuthenticationError());
		}
		// One intent object serves both start and completion, so extras added here stay on it
		// afterwards.
		return intent;
	}

	@Override
	protected Intent actionStarted(EveAction action) {
		return actionStarted((UpdateCharacterListAction) action);
	}

	protected Intent actionStarted(UpdateCharacterListAction action) {
		return intent;
	}

}
