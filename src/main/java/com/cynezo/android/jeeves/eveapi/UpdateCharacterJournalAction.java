/*
 * Fetches one character's wallet journal with a single CharacterWalletJournalRequest and keeps the
 * entries in memory for getJournal instead of storing them.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.WalletJournalResponse;
import com.cynezo.android.eve.api.character.CharacterWalletJournalRequest;

import java.util.Collections;
import java.util.List;

final class UpdateCharacterJournalAction extends EveCharacterAction {
	/**
	 * Empty list until a response arrives.
	 */
	private List journal = Collections.emptyList();

	public UpdateCharacterJournalAction(Context c, String charId) {
		super(c, charId);
	}

	@Override
	protected final void doCompleted(EveRequest request, EveResponse response) {
		// The only request is a journal request, so the response is cast to WalletJournalResponse
		// and its entries read through getTransactions.
		journal = ((WalletJournalResponse) response).getTransactions();
	}

	@Override
	protected final EveRequest[] doCreateRequests(String charId) {
		return new EveRequest[] { new CharacterWalletJournalRequest(charId) };
	}

	public final List getJournal() {
		return journal;
	}
}
