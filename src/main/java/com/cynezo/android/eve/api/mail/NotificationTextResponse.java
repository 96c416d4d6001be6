/*
 * Gathers NotificationMessage objects in the order addMessage receives them. getMessages returns
 * that same list, so a caller's changes show here.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.EveResponse;

import java.util.LinkedList;
import java.util.List;

public class NotificationTextResponse extends EveResponse {
	private List messages;

	public NotificationTextResponse() {
		messages = new LinkedList();
	}

	public final void addMessage(NotificationMessage message) {
		messages.add(message);
	}

	public final List getMessages() {
		return messages;
	}
}
