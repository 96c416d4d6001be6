/*
 * Gathers MailingList entries in the order addMailingList receives them. getMailingLists returns
 * that same list, so a caller's changes show in this response.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.EveResponse;

import java.util.LinkedList;
import java.util.List;

public class MailingListsResponse extends EveResponse {
	private List mailingLists;

	public MailingListsResponse() {
		mailingLists = new LinkedList();
	}

	public final void addMailingList(MailingList mailingList) {
		mailingLists.add(mailingList);
	}

	public final List getMailingLists() {
		return mailingLists;
	}
}
