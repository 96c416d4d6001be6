/*
 * Queries server status and, optionally, the message of the day, and holds the results in fields
 * that the getters read. createRequests builds one or two requests depending on the flag.
 * doCompleted fills fields by response type, so each getter returns its default (0, false, 0 or
 * "") until the matching reply has been handled. The one-argument constructor asks for the message
 * of the day.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.server.MessageOfTheDayRequest;
import com.cynezo.android.eve.api.server.MessageOfTheDayResponse;
import com.cynezo.android.eve.api.server.ServerStatusRequest;
import com.cynezo.android.eve.api.server.ServerStatusResponse;

final class UpdateServerStatusAction extends AbstractEveAction {
	private int onlinePlayers = 0;
	private boolean serverAvailable = false;
	/**
	 * Fixed at construction, and decides whether createRequests adds the message request.
	 */
	private boolean getMessageOfTheDay = false;
	private long serverTime=0;
	private String messageOfTheDay ="";
	
	public UpdateServerStatusAction(Context context) {
		this(context, true);
	}
	public UpdateServerStatusAction(Context context, boolean getMessageOfTheDay) {
		super(context);
		this.getMessageOfTheDay = getMessageOfTheDay;
	}
		
	@Override
	public final EveRequest[] createRequests() {
		// The status request is always included and placed first; the message request is added
		// only when the flag is set.
		return getMessageOfTheDay 
			? new EveRequest[] { new ServerStatusRequest(), new MessageOfTheDayRequest() }
			: new EveRequest[] { new ServerStatusRequest() };
	}

	@Override
	protected final void doCompleted(EveRequest request, EveResponse response) {
		if( response instanceof ServerStatusResponse ) {
			ServerStatusResponse r = (ServerStatusResponse)response;
			// The server's time; the message of the day reply carries only the device's.
			serverTime = response.getDateTime();
			onlinePlayers = r.getOnlinePlayers();
			// Availability is taken directly from the reply's server-open flag.
			serverAvailable = r.getServerOpen();
		}
		else if ( response instanceof MessageOfTheDayResponse ) {
			MessageOfTheDayResponse r = (MessageOfTheDayResponse)response;
			messageOfTheDay = new String(r.getMessage());
		}
	}

	public final String getMessageOfTheDay() {
		return messageOfTheDay;
	}
	public final int getOnlinePlayers() {
		return onlinePlayers;
	}

	public final boolean getServerAvailable() {
		return serverAvailable;
	}

	public final long getServerTime() {
		return serverTime;
	}
}
