/*
 * Server-status request, given a relative API path, unlike MessageOfTheDayRequest.
 */
package com.cynezo.android.eve.api.server;

import com.cynezo.android.eve.api.EveRequest;

public final class ServerStatusRequest extends EveRequest {

	public ServerStatusRequest() {
		super("/server/ServerStatus.xml.aspx", 0);
	}

}
