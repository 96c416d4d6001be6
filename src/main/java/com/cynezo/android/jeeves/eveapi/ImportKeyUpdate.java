/*
 * Imports or refreshes an API key. execute first runs UpdateKeyAction. If the key authenticates,
 * every listed character is fully updated, and each distinct corporation, whether from those
 * characters or from the key's own corporation list, is refreshed once. If it does not, the key is
 * retried with UpdateKeyActionV1. A request-free endAction always runs last, and only its
 * completion returns the ACTION_UPDATE_KEY intent, so the result intent comes once, after every
 * step.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;
import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class ImportKeyUpdate extends EveAPIServiceHandler {

	private UpdateKeyActionV1 keyActionV1 = null;
	private UpdateKeyAction keyActionV2;
	private Intent intent;
	/**
	 * A marker action with no requests; its completion signals that every earlier step has run.
	 */
	private EveAction endAction;

	public ImportKeyUpdate(Context context, EveHandler handler,
			long keyId, String keyVCode, String keyName) {
		super(context, handler);
		keyActionV2 = new UpdateKeyAction(getContext(), keyId, keyVCode, keyName);
		endAction = new EveAction() {
			@Override
			public EveRequest[] createRequests() {
				return new EveRequest[0];
			}
			@Override
			public void onCompleted(EveRequest requests, EveResponse response) {
			}
			@Override
			public void onCompleted(EveRequest[] requests, EveResponse[] response) {
			}
		};
		intent = new Intent(EveAPIService.ACTION_UPDATE_KEY);
		intent.putExtra(EveAPIService.EXTRA_KEY_ID, keyId);
	}

	public final void execute() {
		super.doExecute(keyActionV2);
		if (keyActionV2.getAuthenticated()) {
			Context context = getContext();
			List<Long> corps = new LinkedList<Long>();
			Iterator<Long> ids = keyActionV2.getCharacters().iterator();
			while (ids.hasNext()) {
				long charID = ids.next();
				UpdateCharacterAction ca = new UpdateCharacterAction(context, Long.toString(charID), true);
				super.doExecute(ca);
				if (ca.getCharacter() != null) {
					// Corporation ids are gathered in a list checked with contains, so each is
					// fetched once; boxed Long ids compare by value in equals.
					Long corpID = ca.getCharacter().getCorporationID();
					if (!corps.contains(corpID))
						corps.add(corpID);
				}
			}
			ids = keyActionV2.getCorporations().iterator();
			while (ids.hasNext()) {
				long corpID = ids.next();
				if (!corps.contains(corpID))
					corps.add(corpID);
			}

			ids = corps.iterator();
			while (ids.hasNext()) {
				super.doExecute(new UpdateCorporationInfo(context, Long.toString(ids.next())));
			}
			corps.clear();
		} else {
			// On V2 failure the key is retried as a V1 key.
			keyActionV1 = new UpdateKeyActionV1(getContext(), Long.toString(keyActionV2.getKeyID()), keyActionV2.getKeyValue());
			super.doExecute(keyActionV1);
		}
		super.doExecute(endAction);
	}

	@Override
	protected Intent onActionCompleted(EveAction action) {
		Intent rc = null;
		if (action == endAction) {
			// keyActionV1 is set only on the fallback path, so it decides which check applies: V2
			// authentication or V1 account status.
			if (keyActionV1 == null) {
				if (!keyActionV2.getAuthenticated()) {
					intent.putExtra(EveAPIService.EXTRA_ERROR, Boolean.TRUE);
					intent.putExtra(EveAPIService.EXTRA_ERROR_MESSAGE, keyActionV2.getAuthenticationError());
				}
			} else {
				if (keyActionV1.getAccountStatus() == null) {
					intent.putExtra(EveAPIService.EXTRA_ERROR, Boolean.TRUE);
					intent.putExtra(EveAPIService.EXTRA_ERROR_MESSAGE, "Unable to retrieve legacy account.");
				}
			}
			rc = intent;
		}
		return rc;
	}

	@Override
	protected Intent onActionStarted(EveAction action) {
		// Every step's start returns the same intent.
		return intent;
	}

}
