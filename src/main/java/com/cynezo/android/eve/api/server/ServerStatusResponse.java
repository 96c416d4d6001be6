/*
 * Holds server status, with setters that take either typed values or raw strings.
 */
package com.cynezo.android.eve.api.server;

import com.cynezo.android.eve.api.EveResponse;

public final class ServerStatusResponse extends EveResponse {
	private int playersOnline = 0;
	private boolean serverOpen = false;

	public ServerStatusResponse() {
		// Nothing
	}
	
	public final int getOnlinePlayers() {
		return playersOnline;
	}
	
	public final boolean getServerOpen() {
		return serverOpen;
	}

	public final void setOnlinePlayers(int playersOnline) {
		this.playersOnline = playersOnline;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for null, blank or non-numeric text.
	 */
	public final void setOnlinePlayers(String players) {
		this.playersOnline = Integer.parseInt(players);
	}

	/**
	 * Any value but "true" in any case, null included, leaves the server marked closed.
	 */
	public final void setServerOpen(String open) {
		this.serverOpen = "true".equalsIgnoreCase(open);
	}

	public final void setServerOpen(boolean open) {
		this.serverOpen = open;
	}
}
