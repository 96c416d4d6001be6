/*
 * Collects wallet journal entries in insertion order; getTransactions returns the live internal
 * list, so callers see later additions.
 */
package com.cynezo.android.eve.api;

import java.util.LinkedList;
import java.util.List;

public final class WalletJournalResponse extends EveResponse {

	private List transactions = new LinkedList();

	public final void addTransaction(WalletJournalEntry entry) {
		transactions.add(entry);
	}

	public final List getTransactions() {
		return this.transactions;
	}
}
