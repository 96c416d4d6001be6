/*
 * Collects AccountBalance entries for a corporation balance reply in the order addAccountBalance
 * receives them. getAccountBalance returns that same list rather than a copy, so a caller's
 * changes alter this response.
 */
package com.cynezo.android.eve.api.corporation;

import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.character.AccountBalance;

import java.util.LinkedList;
import java.util.List;

public class CorporationAccountBalanceResponse extends EveResponse {
	private List accountBalance;

	public CorporationAccountBalanceResponse() {
		super();
		accountBalance = new LinkedList();
	}

	public void addAccountBalance(AccountBalance accountBalance) {
		this.accountBalance.add(accountBalance);
	}

	public List getAccountBalance() {
		return accountBalance;
	}
}
