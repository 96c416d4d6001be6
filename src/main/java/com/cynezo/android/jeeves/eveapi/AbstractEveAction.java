/*
 * Base for actions that send EVE API requests and need a Context. Subclasses supply the requests
 * and override the do-hooks, while the final onCompleted methods route each result. A single
 * response that carries an error records its code and message in a shared map, then calls doError;
 * otherwise doCompleted runs. The map is keyed by code, so a repeated code keeps only the latest
 * message. The batch callback goes straight to the batch hook and does not check for errors.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.ContextWrapper;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

abstract class AbstractEveAction extends ContextWrapper implements EveAction {
	protected static final String LOG = "Jeeves.Action";

	private Map errors;

	public AbstractEveAction(Context context) {
		super(context);
		errors = new HashMap();
	}

	public abstract EveRequest[] createRequests();

	protected void doCompleted(EveRequest request, EveResponse response) {
		// Do nothing
	}

	protected void doCompleted(EveRequest[] requests, EveResponse[] responses) {
		// Do nothing
	}

	protected void doError(EveRequest request, EveResponse response) {
		// Do nothing
	}

	protected final String eveR(int resourceId) {
		return getResources().getString(resourceId);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		errors.clear();
		errors = null;
		super.finalize();
	}
	
	public final Map getErrors() {
		// The caller gets a read-only view, so errors recorded later still show through it.
		return Collections.unmodifiableMap(errors);
	}
	
	public final boolean hasErrors() {
		return errors.size() > 0;
	}

	public final void onCompleted(EveRequest request, EveResponse response) {
		if (response.hasError()) {
			errors.put(response.getErrorCode(), response.getErrorMessage());
			doError(request, response);
		} else {
			doCompleted(request, response);
		}
	}

	public final void onCompleted(EveRequest[] requests, EveResponse[] responses) {
		doCompleted(requests, responses);
	}
}
