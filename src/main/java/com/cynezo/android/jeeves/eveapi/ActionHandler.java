/*
 * Wraps the single EveAction fixed at construction. execute hands that action to the inherited
 * doExecute. The final start and completion callbacks delegate to actionStarted and
 * actionCompleted, which subclasses override and which return null by default.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;

abstract class ActionHandler extends EveAPIServiceHandler {

	private EveAction action;

	public ActionHandler(Context context, EveHandler handler, EveAction action) {
		super(context, handler);
		this.action = action;
	}

	protected Intent actionCompleted(EveAction action) {
		return null;
	}

	protected Intent actionStarted(EveAction action) {
		return null;
	}

	public final void execute() {
		super.doExecute(action);
	}

	@Override
	protected final Intent onActionCompleted(EveAction action) {
		Intent rc = actionCompleted(action);
		// Only a non-null intent from an AbstractEveAction gets the error extra, taken from
		// hasErrors.
		if ((rc != null) && (action instanceof AbstractEveAction))
			rc.putExtra(EveAPIService.EXTRA_ERROR, ((AbstractEveAction)action).hasErrors());
		return rc;
	}

	@Override
	protected final Intent onActionStarted(EveAction action) {
		return actionStarted(action);
	}

}
