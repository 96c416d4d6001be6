/*
 * Pulls a character's mail headers and notifications, keeps only the entries that survive
 * filtering against stored content, and saves them. doCreateRequests clears both collection maps
 * and returns a notifications request and a mail request. doCompleted routes each reply to its
 * handler by response type. Each handler keys the reply's items by ID into its map, filters that
 * map through ContentHelper with false, and then writes every remaining entry. The getters hand
 * out these live maps, so callers read what the handlers left behind.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.ContentResolver;
import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.mail.MailMessage;
import com.cynezo.android.eve.api.mail.MailMessagesRequest;
import com.cynezo.android.eve.api.mail.MailMessagesResponse;
import com.cynezo.android.eve.api.mail.NotificationMessage;
import com.cynezo.android.eve.api.mail.NotificationsRequest;
import com.cynezo.android.eve.api.mail.NotificationsResponse;
import com.cynezo.android.jeeves.content.ContentHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UpdateMailboxAction extends EveCharacterAction {
	/**
	 * Map from notification ID (Long) to NotificationMessage for the current run, reset by
	 * doCreateRequests.
	 */
	private Map newNotifications;
	/**
	 * Map from message ID (Long) to MailMessage, with the same lifecycle as the notifications map.
	 */
	private Map newMessages;
	
	
	public UpdateMailboxAction(Context context, String characterID) {
		super(context, characterID);
		newNotifications = new HashMap();
		newMessages = new HashMap();

	}

	@Override
	protected void doCompleted(EveRequest request, EveResponse response) {
		if(response instanceof MailMessagesResponse)
			doMailingMessagesCompleted((MailMessagesRequest)request,(MailMessagesResponse)response);
		else if (response instanceof NotificationsResponse )
			doNotificationsCompleted((NotificationsRequest)request,(NotificationsResponse)response);
	}


	@Override
	protected EveRequest[] doCreateRequests(String characterID) {
		// Clearing here stops a reused action from carrying entries over from an earlier run.
		newMessages.clear();
		newNotifications.clear();
		
		List lst = new LinkedList();
		lst.add(new NotificationsRequest(characterID));
		lst.add(new MailMessagesRequest(characterID));
			
		// Passing a zero-length array makes toArray return a correctly typed EveRequest[], ordered
		// notifications first and then mail.
		return (EveRequest[]) lst.toArray(new EveRequest[0]);
	}

	protected void doMailingMessagesCompleted(MailMessagesRequest request,
			MailMessagesResponse response) {
		List l = response.getMessages();
		MailMessage m;
		for( Iterator it=l.iterator(); it.hasNext(); ) {
			m = (MailMessage)it.next();
			// Because entries are keyed by ID, a duplicate ID in the reply keeps only the last
			// message.
			newMessages.put(Long.valueOf(m.getMessageID()),m);
		}
		// Filtering runs before the write loop, so only the entries that survive it are passed to
		// updateMail.
		ContentHelper.filterMailMessages(getContentResolver(), newMessages, false);
		ContentResolver client = getContentResolver();
		for( Iterator it = newMessages.values().iterator(); it.hasNext(); ) {
			ContentHelper.updateMail(client, request.getCharacterID(),
				(MailMessage)it.next(), response.getDateTime(),
				response.getCachedUntil());
		}
	}

	/**
	 * Like mail, notifications already stored are filtered out, so only new ones are created.
	 */
	protected void doNotificationsCompleted(NotificationsRequest request,
			NotificationsResponse response) {
		List l = response.getMessages();
		NotificationMessage m;
		for( Iterator it=l.iterator(); it.hasNext(); ) {
			m = (NotificationMessage)it.next();
			newNotifications.put(Long.valueOf(m.getNotificationID()),m);
		}
		// Unlike mail filtering, notification filtering is also scoped by the character ID.
		ContentHelper.filterNotifications(getContentResolver(), request.getCharacterID(), newNotifications, false);
		ContentResolver client = getContentResolver();
		for( Iterator it = newNotifications.values().iterator(); it.hasNext(); ) {
			// Each surviving entry is created as a new notification instead of updating an
			// existing one.
			ContentHelper.createNotification(client, request.getCharacterID(),
				(NotificationMessage)it.next(), response.getDateTime(),
				response.getCachedUntil());
		}
	}
	/**
	 * Returns the live map, so callers see later changes, including the clear on the next
	 * doCreateRequests.
	 */
	public final Map getNewMessages() {
		return newMessages;
	}

	public final Map getNewNotifications() {
		return newNotifications;
	}

}
