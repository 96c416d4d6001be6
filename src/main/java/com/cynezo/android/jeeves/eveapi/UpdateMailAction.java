/*
 * Fetches mail bodies and sender names for a caller-supplied map of mail messages keyed by message
 * ID, and stores them for one character. Unless forceReload is set, doCreateRequests first filters
 * the map against stored content. It then issues one bodies request and one names request, both
 * built from the remaining entries. doCompleted dispatches on the response type: the bodies reply
 * copies each body into the matching map entry, and the names reply writes every entry's body and
 * sender name through ContentHelper. The names handler writes whatever bodies the shared map holds
 * at that moment, so fetched bodies reach storage only if the bodies reply was handled first.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.ContentResolver;
import android.content.Context;

import com.cynezo.android.eve.api.CharacterNamesRequest;
import com.cynezo.android.eve.api.CharacterNamesResponse;
import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.mail.MailBodiesRequest;
import com.cynezo.android.eve.api.mail.MailBodiesResponse;
import com.cynezo.android.eve.api.mail.MailMessage;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class UpdateMailAction extends EveCharacterAction {
	/**
	 * Map from Long message ID to MailMessage, owned by the caller and changed in place by
	 * filtering, body setting and removal.
	 */
	private Map mailMessages;
	private boolean forceReload;
		
	public UpdateMailAction(Context context, String characterID, Map mailMessages, 
			boolean forceReload) {
		super(context, characterID);
		// A null map is rejected up front, since every later step iterates it.
		Validate.notNull(mailMessages,"messages");
		this.forceReload = forceReload;
		this.mailMessages = mailMessages;		
	}
	/**
	 * For each message still in the map, stores its body together with the sender's name from the
	 * names reply; the timestamp and cache expiry also come from the names reply, not the bodies
	 * reply.
	 */
	private void doCharacterNamesCompleted(CharacterNamesRequest request, CharacterNamesResponse response) {
		ContentResolver client = getContentResolver();
		MailMessage m;
		for( Iterator it= mailMessages.values().iterator(); it.hasNext(); ) {
			m = (MailMessage)it.next();
			ContentHelper.updateMailBody(client, getCharacterID(),
					response.getName(m.getSenderID()), m.getMessageID(),
					m.getBody(), response.getDateTime(),
					response.getCachedUntil());
		}
		
	}
	@Override
	protected void doCompleted(EveRequest request, EveResponse response) {
		// Responses of any other type are ignored, and the casts assume each request arrives
		// paired with its matching response type.
		if( response instanceof MailBodiesResponse )
			doMailingMessagesCompleted((MailBodiesRequest)request,(MailBodiesResponse)response);
		else if ( response instanceof CharacterNamesResponse)
			doCharacterNamesCompleted((CharacterNamesRequest)request, (CharacterNamesResponse) response);
	}
	@Override
	protected EveRequest[] doCreateRequests(String characterID) {
		// Unless reloading is forced, the map is filtered against stored content first, so it may
		// shrink before the arrays are sized.
		if( !forceReload )
			ContentHelper.filterMailMessages(getContentResolver(), mailMessages, true);
		// An empty map after filtering means nothing to fetch, so no requests are returned.
		if(mailMessages.size()==0)
			return new EveRequest[0];
		
		// id and sid are parallel arrays, where index n holds a message ID and that message's
		// sender; for example {5→A from 9, 7→B from 9} gives id [5,7] and sid [9,9], in key-set
		// order.
		long[] id = new long[mailMessages.size()];
		long[] sid = new long[mailMessages.size()];
		int n = 0;
		for( Iterator it = mailMessages.keySet().iterator(); it.hasNext(); ) {
			long mid = id[n] = ((Long)it.next()).longValue();
			// The long mid is autoboxed to Long here, matching the map's key type.
			sid[n] = ((MailMessage)mailMessages.get(mid)).getSenderID();
			n++;
		}			
		return new EveRequest[] {
				new MailBodiesRequest(characterID,id),
				new CharacterNamesRequest(sid)
		};
	}
	protected void doMailingMessagesCompleted(MailBodiesRequest request, MailBodiesResponse response) {
		List l = response.getMessages();
		MailMessage orig,msg;
		for( Iterator it=l.iterator(); it.hasNext(); ) {
			msg = (MailMessage)it.next();
			// The reply's long ID is autoboxed to Long for the lookup.
			orig = (MailMessage)mailMessages.get(msg.getMessageID());
			// A reply message with no matching entry in the map is logged as a warning instead of
			// being stored.
			if(orig==null) {
				if(Log.w(LOG))
					Log.w(LOG, "UpdateMailAction: original message not found msgId=" + msg.getMessageID());
				mailMessages.remove(Long.valueOf(msg.getMessageID()));
			}
			else
				orig.setBody(msg.getBody());
		}
		
	}
}
