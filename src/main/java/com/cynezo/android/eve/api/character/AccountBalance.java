package com.cynezo.android.eve.api.character;

/**
 * One wallet account row with its ID, key and balance.
 */
public class AccountBalance {

	private long accountID;
	private long accountKey;
	private double balance;

	/**
	 * @return the accountID
	 */
	public long getAccountID() {
		return accountID;
	}

	/**
	 * @return the accountKey
	 */
	public long getAccountKey() {
		return accountKey;
	}

	/**
	 * @return the balance
	 */
	public double getBalance() {
		return balance;
	}

	/**
	 * @param value
	 *            the accountID to set
	 */
	public void setAccountID(long value) {
		accountID = value;
	}

	/**
	 * @param value
	 *            the accountKey to set
	 */
	public void setAccountKey(long value) {
		accountKey = value;
	}

	/**
	 * @param value
	 *            the balance to set
	 */
	public void setBalance(double value) {
		this.balance = value;
	}

	/**
	 * Text form of the balance; input that is not a number throws NumberFormatException, and null
	 * throws NullPointerException.
	 */
	public void setBalance(String value) {
		this.balance = Double.parseDouble(value);
	}
}
