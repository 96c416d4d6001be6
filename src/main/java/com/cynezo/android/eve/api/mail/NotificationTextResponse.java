package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.EveResponse;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects notification texts in the order they were parsed.
 */
public class NotificationTextResponse extends EveResponse {
	private List messages;

	public NotificationTextResponse() {
		messages = new LinkedList();
	}

	public final void addMessage(NotificationMessage mailMessage) {
		messages.add(mailMessage);
	}

	public final List getMessages() {
		return messages;
	}
}
