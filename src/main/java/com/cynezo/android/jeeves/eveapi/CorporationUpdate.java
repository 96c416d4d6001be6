/*
 * Refreshes one corporation's details with UpdateCorporationInfo and reports through an
 * ACTION_UPDATE_CORPORATION intent that carries the id as the given string.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;

final class CorporationUpdate extends EveAPIServiceHandler  {

	private UpdateCorporationInfo corpMoreInfoAction;
	private Intent intent;

	public CorporationUpdate(Context context, EveHandler handler, String corpId) {
		super(context, handler);

		corpMoreInfoAction = new UpdateCorporationInfo(context, corpId);
		intent = new Intent(EveAPIService.ACTION_UPDATE_CORPORATION);
		intent.putExtra(EveAPIService.EXTRA_CORPORATION_ID, corpId);
	}

	public final void execute() {
		super.doExecute(corpMoreInfoAction);
	}

	@Override
	protected final Intent onActionCompleted(EveAction action) {
		// The check reads the stored action rather than the callback argument; a null result marks
		// the intent as failed.
		if (corpMoreInfoAction.getCorpInfo() == null) {
			intent.putExtra(EveAPIService.EXTRA_ERROR, true);
		}
		return intent;
	}

	@Override
	protected final Intent onActionStarted(EveAction action) {
		return intent;
	}

}
