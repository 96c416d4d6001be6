package com.cynezo.android.eve.api.server;

import com.cynezo.android.eve.api.parser.EveXMLParser;

import org.apache.commons.digester.Digester;

public final class ServerStatusParser extends EveXMLParser {

	public ServerStatusParser() {
		// No result object is created, so both calls go to the response at the bottom of the
		// stack.
		super(ServerStatusResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		// The element texts go to the String setters of the response.
		digester.addCallMethod("eveapi/result/serverOpen", "setServerOpen", 0);
		digester.addCallMethod("eveapi/result/onlinePlayers", "setOnlinePlayers", 0);
	}
}
