/*
 * Fetches the transactions of one corporation wallet selected by walletID and keeps the resulting
 * list, which stays empty until doCompleted stores the response's transactions.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.WalletTransactionsResponse;
import com.cynezo.android.eve.api.corporation.CorporationWalletTransactionsRequest;

import java.util.Collections;
import java.util.List;

final class UpdateCorporationTransactionsAction extends	EveCorporationAction {
	private List transactions = Collections.emptyList();
	private int walletID;
	
	public UpdateCorporationTransactionsAction(Context context, String corporationID, int walletID) {
		super(context, corporationID);
		this.walletID = walletID;
	}

	@Override
	protected final void doCompleted(EveRequest request, EveResponse response) {
		// The cast holds because the only request built is a CorporationWalletTransactionsRequest.
		this.transactions = ((WalletTransactionsResponse)response).getTransactions();
	}

	@Override
	protected final EveRequest[] doCreateRequests(String corporationID) {
		// Each call builds a fresh request for the same corporation and wallet.
		return new EveRequest[] {new CorporationWalletTransactionsRequest(corporationID, walletID)};
	}

	public final List getTransactions() {
		return transactions;
	}
}
