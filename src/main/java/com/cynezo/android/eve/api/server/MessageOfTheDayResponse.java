package com.cynezo.android.eve.api.server;

import com.cynezo.android.eve.api.EveResponse;

/**
 * The message of the day as markup text.
 */
public class MessageOfTheDayResponse extends EveResponse {
	private String	message;

	/**
	 * A public no-argument constructor, which creation through newInstance needs.
	 */
	public MessageOfTheDayResponse() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
