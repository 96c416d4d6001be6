package com.cynezo.android.eve.api.character;

/**
 * Account status values; the date fields are held as long values, not Date objects.
 */
public class AccountStatus {

	/**
	 * Dates and paid time are stored as longs; no unit conversion is done here, so callers must
	 * agree on the unit.
	 */
	private long creationDate;
	private int logonCount;
	private long logonMinutes;
	private long paidUntil;
	private long userID;

	/**
	 * @return the creationDate
	 */
	public long getCreationDate() {
		return creationDate;
	}

	/**
	 * @return the logonCount
	 */
	public int getLogonCount() {
		return logonCount;
	}

	/**
	 * @return the logonMinutes
	 */
	public long getLogonMinutes() {
		return logonMinutes;
	}

	/**
	 * @return the paidUntil
	 */
	public long getPaidUntil() {
		return paidUntil;
	}

	/**
	 * @return the userID
	 */
	public long getUserID() {
		return userID;
	}

	/**
	 * @param value
	 *            the creationDate to set
	 */
	public void setCreationDate(long value) {
		creationDate = value;
	}

	/**
	 * @param value
	 *            the logonCount to set
	 */
	public void setLogonCount(int value) {
		logonCount = value;
	}

	/**
	 * @param value
	 *            the logonMinutes to set
	 */
	public void setLogonMinutes(long value) {
		logonMinutes = value;
	}

	/**
	 * @param value
	 *            the paidUntil to set
	 */
	public void setPaidUntil(long value) {
		paidUntil = value;
	}

	/**
	 * @param value
	 *            the userID to set
	 */
	public void setUserID(long value) {
		userID = value;
	}
}
