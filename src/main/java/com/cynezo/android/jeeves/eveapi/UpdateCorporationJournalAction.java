/*
 * Fetches the journal of one corporation wallet, chosen by the walletID given at construction, and
 * keeps the list of entries from the response. getJournal returns an empty list until doCompleted
 * replaces it.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.WalletJournalResponse;
import com.cynezo.android.eve.api.corporation.CorporationWalletJournalRequest;

import java.util.Collections;
import java.util.List;

final class UpdateCorporationJournalAction extends EveCorporationAction {
	private List journal = Collections.emptyList();
	private int walletID;
	
	public UpdateCorporationJournalAction(Context context, String corporationID, int walletID) {
		super(context, corporationID);
		// Fixed for the action's lifetime, so every request built uses this wallet.
		this.walletID = walletID;
	}

	/* (non-Javadoc)
	 * @see com.cynezo.android.jeeves.eveapi.EveCorporationAction#doCompleted(com.cynezo.android.eve.api.EveRequest, com.cynezo.android.eve.api.EveResponse)
	 */
	@Override
	protected final void doCompleted(EveRequest request, EveResponse response) {
		// The journal response exposes its entries through getTransactions.
		this.journal = ((WalletJournalResponse)response).getTransactions();
	}

	/* (non-Javadoc)
	 * @see com.cynezo.android.jeeves.eveapi.EveCorporationAction#doCreateRequests(java.lang.String)
	 */
	@Override
	protected final EveRequest[] doCreateRequests(String corporationID) {
		return new EveRequest[] {new CorporationWalletJournalRequest(corporationID, walletID)};
	}
	
	public final List getJournal() {
		return journal;
	}
}
