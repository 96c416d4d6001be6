/*
 * Fetches notification texts for a caller-supplied map of notifications keyed by ID and saves them
 * for one character. Unless forceReload is set, the map is first filtered against stored content.
 * An empty map then yields no requests; otherwise a single text request carries all remaining IDs.
 * On the reply, each text is set on the matching map entry and written with
 * ContentHelper.updateNotification, while texts with no matching entry are only logged.
 * getNotifications exposes a read-only view of the resulting map.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.ContentResolver;
import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.mail.NotificationMessage;
import com.cynezo.android.eve.api.mail.NotificationTextRequest;
import com.cynezo.android.eve.api.mail.NotificationTextResponse;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class UpdateNotificationAction extends EveCharacterAction {
	/**
	 * Map from notification ID (Long) to NotificationMessage, owned by the caller and pruned in
	 * place by filtering.
	 */
	private Map notifications;
	private boolean forceReload;
		
	public UpdateNotificationAction(Context context, String characterID,
			Map notifications, boolean forceReload) {
		super(context, characterID);
		// A null map is rejected at construction because every later step iterates it.
		Validate.notNull(notifications,"messages");
		this.forceReload = forceReload;
		this.notifications = notifications;		
	}
	
	@Override
	protected void doCompleted(EveRequest request, EveResponse response) {
		if( response instanceof NotificationTextResponse )
			doNotificationsCompleted((NotificationTextRequest)request,(NotificationTextResponse)response);
	}
	@Override
	protected EveRequest[] doCreateRequests(String characterID) {
		// Filtering is scoped by character and may shrink the map before the ID array is sized.
		if( !forceReload )
			ContentHelper.filterNotifications(getContentResolver(), characterID, notifications, true);
					
		if( notifications.size() == 0 )
			return new EveRequest[0];
		
		// The array is sized after filtering, so it fits the remaining keys exactly and n ends
		// equal to its length.
		long[] id = new long[notifications.size()];
		int n = 0;
		for( Iterator it = notifications.keySet().iterator(); it.hasNext(); ) {
			id[n++] = ((Long)it.next()).longValue();
		}			
		return new EveRequest[] {
				new NotificationTextRequest(characterID,id)
		};
	}
	protected void doNotificationsCompleted(NotificationTextRequest request,
			NotificationTextResponse response) {
		List l = response.getMessages();
		NotificationMessage orig,msg;
		ContentResolver client = getContentResolver();
		for( Iterator it=l.iterator(); it.hasNext(); ) {
			msg = (NotificationMessage)it.next();
			// The reply's long ID is autoboxed to Long to match the map's keys.
			orig = (NotificationMessage)notifications.get(msg.getNotificationID());
			if(orig==null) {
				if(Log.w(LOG))
					Log.w(LOG,
						"UpdateNotificationAction: original message not found msgId=" +
						msg.getNotificationID());
			}
			else {
				// Updates both the in-memory entry and the stored row, stamping the row with the
				// reply's time and cache expiry.
				orig.setBody(msg.getBody());
				ContentHelper.updateNotification(client,getCharacterID(), 
					msg.getNotificationID(), msg.getBody(),
					response.getDateTime(), response.getCachedUntil());
			}
		}
	}
	public final Map getNotifications() {
		// Read-only view that stays backed by the map, so later filtering or body changes still
		// show through.
		return Collections.unmodifiableMap(notifications);
	}
}
