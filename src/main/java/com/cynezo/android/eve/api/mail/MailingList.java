package com.cynezo.android.eve.api.mail;

import java.io.Serializable;

public class MailingList implements Serializable {
	private static final long serialVersionUID = -2421066227774550183L;
	private long listID;
	private String displayName;

	/**
	 * -1 and an empty name stand for a list that has not been filled in yet.
	 */
	public MailingList() {
		super();
		this.listID = -1;
		this.displayName = "";
	}

	/**
	 * Gets displayName.
	 * 
	 * @return the displayName.
	 */
	public final String getDisplayName() {
		return this.displayName;
	}

	/**
	 * Gets listID.
	 * 
	 * @return the listID.
	 */
	public final long getListID() {
		return this.listID;
	}

	/**
	 * Sets displayName.
	 * 
	 * @param displayName the displayName to set.
	 */
	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Sets listID.
	 * 
	 * @param listID the listID to set.
	 */
	public final void setListID(long listID) {
		this.listID = listID;
	}

}
