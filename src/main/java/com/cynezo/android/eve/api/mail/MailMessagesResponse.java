/*
 * Gathers MailMessage headers in the order addMessage receives them. getMessages hands back that
 * same list, so a caller's changes show here.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.EveResponse;

import java.util.LinkedList;
import java.util.List;

public class MailMessagesResponse extends EveResponse {
	private List messages;

	public MailMessagesResponse() {
		messages = new LinkedList();
	}

	public final void addMessage(MailMessage message) {
		messages.add(message);
	}

	public final List getMessages() {
		return messages;
	}
}
