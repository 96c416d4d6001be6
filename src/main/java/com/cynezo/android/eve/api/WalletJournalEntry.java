/*
 * A plain holder for one journal row, filled by setters named after the row's attributes; id and
 * when have no setters of their own and are set only through setRefID and setDate.
 */
package com.cynezo.android.eve.api;

/**
 * One wallet journal row.
 */
public class WalletJournalEntry {
	private long id;
	/**
	 * Milliseconds from EveAPI.parseDateTime, read as local wall clock time; 0 when the date is
	 * blank.
	 */
	private long when;
	private long refTypeID;
	private String ownerName1;
	private long ownerID1;
	private String ownerName2;
	private long ownerID2;
	private double amount;
	private double balance;
	private String reason;
	private double taxAmount;

	public long getId() {
		return id;
	}

	public long getWhen() {
		return when;
	}

	public long getRefTypeID() {
		return refTypeID;
	}

	public void setRefTypeID(long value) {
		refTypeID = value;
	}

	public String getOwnerName1() {
		return ownerName1;
	}

	public void setOwnerName1(String value) {
		ownerName1 = value;
	}

	public long getOwnerID1() {
		return ownerID1;
	}

	public void setOwnerID1(long value) {
		ownerID1 = value;
	}

	public String getOwnerName2() {
		return ownerName2;
	}

	public void setOwnerName2(String value) {
		ownerName2 = value;
	}

	public long getOwnerID2() {
		return ownerID2;
	}

	public void setOwnerID2(long value) {
		ownerID2 = value;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double value) {
		amount = value;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double value) {
		balance = value;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String value) {
		reason = value;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(double value) {
		taxAmount = value;
	}

	/**
	 * The refID attribute is stored as id.
	 */
	public void setRefID(long value) {
		id = value;
	}

	/**
	 * A malformed date makes parseDateTime throw IllegalArgumentException.
	 */
	public void setDate(String value) {
		when = EveAPI.parseDateTime(value);
	}
}
