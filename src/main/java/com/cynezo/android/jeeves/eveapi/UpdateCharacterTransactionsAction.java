/*
 * Fetches one character's wallet transactions with a single request and keeps the list from the
 * response; getTransactions returns an empty list until doCompleted has replaced it.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.WalletTransactionsResponse;
import com.cynezo.android.eve.api.character.CharacterWalletTransactionsRequest;

import java.util.Collections;
import java.util.List;

final class UpdateCharacterTransactionsAction extends EveCharacterAction {
	/**
	 * Empty rather than null so callers can iterate before any response has arrived.
	 */
	private List transactions = Collections.emptyList();
	
	public UpdateCharacterTransactionsAction(Context context, String characterID) {
		super(context, characterID);
	}
	
	@Override
	protected final void doCompleted(EveRequest request, EveResponse response) {
		// The cast holds because doCreateRequests issues only a
		// CharacterWalletTransactionsRequest.
		transactions = ((WalletTransactionsResponse)response).getTransactions();
	}
	@Override
	protected final EveRequest[] doCreateRequests(String characterID) {
		return new EveRequest[] {new CharacterWalletTransactionsRequest(characterID)};
	}
	
	public final List getTransactions() {
		return transactions;
	}
}
