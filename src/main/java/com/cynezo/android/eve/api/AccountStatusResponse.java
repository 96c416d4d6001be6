package com.cynezo.android.eve.api;

import com.cynezo.android.eve.api.character.AccountStatus;

/**
 * Starts with an empty status that the parser fills.
 */
public class AccountStatusResponse extends EveResponse {
	/**
	 * Never replaced; the parser fills this same instance in place.
	 */
	private AccountStatus	accountStatus	= new AccountStatus();

	public AccountStatus getAccountStatus() {
		return accountStatus;
	}
}
