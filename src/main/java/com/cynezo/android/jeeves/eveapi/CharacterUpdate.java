package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;
import com.cynezo.android.eve.api.character.EveCharacter;
import com.cynezo.android.jeeves.content.ContentProvider;

/**
 * Updates one character, then that character's corporation.
 */
class CharacterUpdate extends EveAPIServiceHandler {

	final private String charID;
	final private Intent intent;
	final private boolean fullChar;

	public CharacterUpdate(Context context, EveHandler handler, String charID, boolean limited) {
		super(context, handler);
		this.fullChar = !limited;
		this.charID = charID;

		intent = new Intent(EveAPIService.ACTION_UPDATE_CHARACTER);
		intent.putExtra(EveAPIService.EXTRA_CHARACTER_ID, Long.parseLong(charID));
	}

	public final void execute() {
		Context context = getContext();
		UpdateCharacterAction action = new UpdateCharacterAction(context, charID, fullChar);
		super.doExecute(action);
		EveCharacter c = action.getCharacter();
		// A missing character skips the corporation update; its error went out with the
		// character step.
		if (c != null)
			super.doExecute(new UpdateCorporationInfo(context, Long.toString(c.getCorporationID())));
	}

	@Override
	protected Intent onActionCompleted(EveAction action) {
		Intent rc = intent;
		// A loaded character reports nothing itself, so the intent goes out when the corporation
		// step completes, and it triggers the training alarm broadcast; a missing one completes
		// the update with an error.
		if (action instanceof UpdateCharacterAction) {
			UpdateCharacterAction a = (UpdateCharacterAction) action;
			if (a.getCharacter() == null)
				rc.putExtra(EveAPIService.EXTRA_ERROR, true);
			else {
				rc = null;
				Context context = getContext();
				Intent train = new Intent(context, NotificationReceiver.class);
				train.setAction(NotificationHelper.ALARM_TRAINING);
				train.setData(ContentProvider.CHARACTER.buildUpon().appendPath(a.getCharacterID()).build());
				context.sendBroadcast(train);
			}
		}
		return rc;
	}

	@Override
	protected Intent onActionStarted(EveAction action) {
		return intent;
	}

}
