/*
 * Fetches one character's data from the Eve API and stores the results through ContentHelper.
 * doCreateRequests builds the request list: portraits, sheet, info and training queue, plus
 * assets, market orders, wallet and mailing lists when longVersion is set. Each completed response
 * goes to doCompleted, which dispatches on its type to the matching update. Asset, market and
 * wallet responses are fetched but not stored. The sheet's character is also kept for
 * getCharacter.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.ContentResolver;
import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.MarketOrderResponse;
import com.cynezo.android.eve.api.WalletJournalResponse;
import com.cynezo.android.eve.api.WalletTransactionsResponse;
import com.cynezo.android.eve.api.character.AssetListRequest;
import com.cynezo.android.eve.api.character.AssetListResponse;
import com.cynezo.android.eve.api.character.CharacterInfoRequest;
import com.cynezo.android.eve.api.character.CharacterInfoResponse;
import com.cynezo.android.eve.api.character.CharacterMarketOrderRequest;
import com.cynezo.android.eve.api.character.CharacterSheetRequest;
import com.cynezo.android.eve.api.character.CharacterSheetResponse;
import com.cynezo.android.eve.api.character.CharacterTrainingQueueRequest;
import com.cynezo.android.eve.api.character.CharacterTrainingQueueResponse;
import com.cynezo.android.eve.api.character.CharacterWalletJournalRequest;
import com.cynezo.android.eve.api.character.CharacterWalletTransactionsRequest;
import com.cynezo.android.eve.api.character.EveCharacter;
import com.cynezo.android.eve.api.character.PortraitRequest;
import com.cynezo.android.eve.api.character.PortraitResponse;
import com.cynezo.android.eve.api.mail.MailingList;
import com.cynezo.android.eve.api.mail.MailingListsRequest;
import com.cynezo.android.eve.api.mail.MailingListsResponse;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.util.Log;

import java.util.LinkedList;
import java.util.List;

final class UpdateCharacterAction extends EveCharacterAction {
	private EveCharacter eveCharacter;
	/**
	 * The two-argument constructor sets this true, asking for the full request set.
	 */
	private boolean longVersion;

	public UpdateCharacterAction(Context cxt, String charId) {
		this(cxt, charId, true);
	}

	public UpdateCharacterAction(Context cxt, String charId, boolean longVersion) {
		super(cxt, charId);
		this.longVersion = longVersion;
	}

	/**
	 * Each branch casts the request to the type paired with the response, relying on request and
	 * response coming from the same doCreateRequests entry; a mismatched pair throws
	 * ClassCastException, which doCompleted logs.
	 */
	private void doCompletedImpl(EveRequest request, EveResponse response) {
		if (response instanceof CharacterSheetResponse) {
			updateCharacterSheet((CharacterSheetRequest) request, (CharacterSheetResponse) response);
		} else if (response instanceof CharacterInfoResponse) {
			updateCharacterInfo((CharacterInfoRequest) request, (CharacterInfoResponse) response);
		} else if (response instanceof CharacterTrainingQueueResponse) {
			updateTrainingQueue((CharacterTrainingQueueRequest) request, (CharacterTrainingQueueResponse) response);
		} else if (response instanceof MailingListsResponse) {
			doMailingListCompleted((MailingListsRequest) request, (MailingListsResponse) response);
		} else if (response instanceof AssetListResponse) {
			// not stored here
		} else if (response instanceof MarketOrderResponse) {
			// not stored here
		} else if (response instanceof WalletTransactionsResponse) {
			// not stored here
		} else if (response instanceof WalletJournalResponse) {
			// not stored here
		} else if (response instanceof PortraitResponse) {
			updatePortrait((PortraitRequest) request, (PortraitResponse) response);
		}
	}

	/**
	 * Writes 14 fixed entries first, four mailboxes and ten notification categories, each with a
	 * ContentProvider constant as list id, then appends the server's lists; all are stored with
	 * the response's date and cache expiry.
	 */
	private void doMailingListCompleted(MailingListsRequest request, MailingListsResponse response) {
		ContentResolver cr = getContentResolver();
		List<MailingList> list = new LinkedList<MailingList>();
		list.add(newMailingList("Inbox", ContentProvider.MAILBOX_INBOX));
		list.add(newMailingList("Outbox", ContentProvider.MAILBOX_OUTBOX));
		list.add(newMailingList("Corporation", ContentProvider.MAILBOX_CORPORATION));
		list.add(newMailingList("Others", ContentProvider.MAILBOX_ALLIANCE));

		list.add(newMailingList("Alerts", ContentProvider.NOTIFICATION_ALERTS));
		list.add(newMailingList("Agents", ContentProvider.NOTIFICATION_AGENTS));
		list.add(newMailingList("Bills", ContentProvider.NOTIFICATION_BILLS));
		list.add(newMailingList("Contacts", ContentProvider.NOTIFICATION_CONTACTS));
		list.add(newMailingList("Corporate", ContentProvider.NOTIFICATION_CORPORATE));
		list.add(newMailingList("Miscellaneous", ContentProvider.NOTIFICATION_MISC));
		list.add(newMailingList("Old", ContentProvider.NOTIFICATION_OLD));
		list.add(newMailingList("Sovereignty", ContentProvider.NOTIFICATION_SOV));
		list.add(newMailingList("Structures", ContentProvider.NOTIFICATION_STRUCTURES));
		list.add(newMailingList("War", ContentProvider.NOTIFICATION_WAR));

		list.addAll(response.getMailingLists());
		ContentHelper.updateMailingLists(cr, request.getCharacterID(), list, response.getDateTime(), response.getCachedUntil());
	}

	/**
	 * Builds a MailingList with only a display name and list id set.
	 */
	private static final MailingList newMailingList(String name, long id) {
		MailingList ml = new MailingList();
		ml.setDisplayName(name);
		ml.setListID(id);
		return ml;
	}

	private void updateAssets(AssetListRequest request, AssetListResponse response) {
	}

	private void updateCharacterInfo(CharacterInfoRequest request, CharacterInfoResponse response) {
		ContentHelper.updateCharacterInfo(getContentResolver(), response.getCharacterInfo(), response.getDateTime(), response.getCachedUntil());
	}

	/**
	 * The field is set even when the sheet has no character, but only a non-null one is written.
	 */
	private void updateCharacterSheet(CharacterSheetRequest request, CharacterSheetResponse response) {
		this.eveCharacter = response.getCharacter();
		if (eveCharacter != null)
			ContentHelper.updateCharacter(getContentResolver(), eveCharacter, response.getDateTime(), response.getCachedUntil());
	}

	private void updateMarketOrders(CharacterMarketOrderRequest request, MarketOrderResponse response) {
	}

	private void updatePortrait(PortraitRequest request, PortraitResponse response) {
		// Each of the three portrait requests arrives as its own response and is stored through
		// this call under the request's character id.
		ContentHelper.updatePortrait(getContentResolver(), request.getCharacterID(), response.getContent());
	}

	private void updateTrainingQueue(CharacterTrainingQueueRequest request, CharacterTrainingQueueResponse response) {
		ContentHelper.updateTraining(getContentResolver(), request.getCharacterID(), response.getTrainingQueue(), response.getDateTime(), response.getCachedUntil());
	}

	private void updateWallet(CharacterWalletJournalRequest request, WalletJournalResponse response) {
	}

	private void updateWallet(CharacterWalletTransactionsRequest request, WalletTransactionsResponse response) {
	}

	@Override
	protected final void doCompleted(EveRequest request, EveResponse response) {
		try {
			doCompletedImpl(request, response);
		} catch (RuntimeException re) {
			Log.e(LOG, re.getLocalizedMessage(), re);
		}
	}

	@Override
	protected final EveRequest[] doCreateRequests(String charId) {
		// Cleared first so getCharacter returns null until this run's sheet arrives.
		this.eveCharacter = null;
		List<EveRequest> list = new LinkedList<EveRequest>();
		// Six requests always; longVersion adds five more, 11 in all.
		list.add(new PortraitRequest(charId, PortraitRequest.Size.S512));
		list.add(new PortraitRequest(charId, PortraitRequest.Size.S128));
		list.add(new PortraitRequest(charId, PortraitRequest.Size.S64));
		list.add(new CharacterSheetRequest(charId));
		list.add(new CharacterInfoRequest(charId));
		list.add(new CharacterTrainingQueueRequest(charId));
		if (longVersion) {
			list.add(new AssetListRequest(charId));
			list.add(new CharacterMarketOrderRequest(charId));
			list.add(new CharacterWalletTransactionsRequest(charId));
			list.add(new CharacterWalletJournalRequest(charId));
			list.add(new MailingListsRequest(charId));
		}
		return list.toArray(new EveRequest[0]);
	}

	/**
	 * Character from the latest sheet response, or null before one arrives or when it had none.
	 */
	protected final EveCharacter getCharacter() {
		return this.eveCharacter;
	}
}
