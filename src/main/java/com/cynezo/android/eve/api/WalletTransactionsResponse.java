/*
 * Accumulates WalletTransaction objects in arrival order; getTransactions hands back the same
 * mutable list rather than a copy.
 */
package com.cynezo.android.eve.api;

import java.util.LinkedList;
import java.util.List;

public final class WalletTransactionsResponse extends EveResponse {

	private List transactions = new LinkedList();

	public final void addTransaction(WalletTransaction transaction) {
		transactions.add(transaction);
	}

	public final List getTransactions() {
		return this.transactions;
	}
}
