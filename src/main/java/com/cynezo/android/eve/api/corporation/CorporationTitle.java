package com.cynezo.android.eve.api.corporation;

/**
 * One corporation title, an ID and a name filled in through the setters; both fields start unset.
 */
public class CorporationTitle {

	private String title;
	private long titleID;

	public CorporationTitle() {
		super();
	}

	/**
	 * Gets title.
	 * 
	 * @return the title.
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Gets titleID.
	 * 
	 * @return the titleID.
	 */
	public long getTitleID() {
		return this.titleID;
	}

	/**
	 * Sets title.
	 * 
	 * @param title the title to set.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Sets titleID.
	 * 
	 * @param titleID the titleID to set.
	 */
	public void setTitleID(long titleID) {
		this.titleID = titleID;
	}

}
