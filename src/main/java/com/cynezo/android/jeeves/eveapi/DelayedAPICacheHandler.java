/*
 * Answers a request from the sticky cache while its entry is no more than delay milliseconds past
 * its cached-until time. A miss, an error or an older entry goes to the API handler instead.
 */
package com.cynezo.android.jeeves.eveapi;

import com.cynezo.android.eve.api.EveHandler;
import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;

import java.util.TimeZone;

final class DelayedAPICacheHandler implements EveHandler {

	private long delay;
	private EveHandler apiHandler;
	private EveHandler stickyHandler;

	public DelayedAPICacheHandler(EveHandler apiHandler,
			EveHandler stickyHandler, long delay) {
		this.apiHandler = apiHandler;
		this.stickyHandler = stickyHandler;
		this.delay = delay;
	}

	@Override
	public final EveResponse getResponse(EveRequest request) {
		EveResponse rc = stickyHandler.getResponse(request);
		// The sticky cache answers a miss with an error response.
		if (rc == null || rc.hasError()) {
			rc = apiHandler.getResponse(request);
		} else {
			long now = System.currentTimeMillis();
			now -= TimeZone.getDefault().getOffset(now);
			// An entry is expired when cachedUntil + delay < now. For example, cachedUntil 1,000,
			// now 1,600 and delay 500 give -100, so the API is asked.
			boolean expired = (rc.getCachedUntil() - now + delay) < 0;
			if (expired)
				rc = apiHandler.getResponse(request);
		}
		return rc;
	}

}
