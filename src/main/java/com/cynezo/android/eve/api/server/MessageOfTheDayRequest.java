/*
 * Message-of-the-day request, built on an absolute URL, unlike ServerStatusRequest's path.
 */
package com.cynezo.android.eve.api.server;

import com.cynezo.android.eve.api.EveRequest;

public final class MessageOfTheDayRequest extends EveRequest {

	public MessageOfTheDayRequest() {
		super("http://www.eveonline.com/motd.asp?s=xml", 0);
	}

}
