/*
 * Gathers MailMessage objects in the order addMessage receives them. getMessages returns that same
 * list, not a copy.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.EveResponse;

import java.util.LinkedList;
import java.util.List;

public class MailBodiesResponse extends EveResponse {
	private List messages;

	public MailBodiesResponse() {
		messages = new LinkedList();
	}

	public final void addMessage(MailMessage message) {
		messages.add(message);
	}

	public final List getMessages() {
		return messages;
	}
}
