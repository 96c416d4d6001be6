/*
 * Holds a corporation's public sheet: ID, name, ticker, CEO, station, description, URL, alliance,
 * tax rate, member count and shares. CorporationSheetParser fills it by calling each setter with
 * the text of the matching element under eveapi/result. That text is converted to the setter's
 * long, float or int type. Fields whose element is missing keep their Java defaults.
 */
package com.cynezo.android.eve.api.corporation;

/**
 * The public details of a corporation.
 */
public class CorporationSheet {
	/**
	 * Property names must match the element names listed in CorporationSheetParser. Renaming a
	 * setter leaves its element unread.
	 */
	private long corporationID;
	private String corporationName;
	private String ticker;
	private long ceoID;
	private String ceoName;
	private long stationID;
	private String stationName;
	private String description;
	private String url;
	/**
	 * Stays 0, and allianceName stays null, when the sheet has no alliance elements.
	 */
	private long allianceID;
	private String allianceName;
	/**
	 * Held as the float the element text converts to, with no scaling applied here.
	 */
	private float taxRate;
	private int memberCount;
	/**
	 * A float, like taxRate, taken as written in the reply.
	 */
	private float shares;

	public long getCorporationID() {
		return corporationID;
	}

	public void setCorporationID(long value) {
		corporationID = value;
	}

	public String getCorporationName() {
		return corporationName;
	}

	public void setCorporationName(String value) {
		corporationName = value;
	}

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String value) {
		ticker = value;
	}

	public long getCeoID() {
		return ceoID;
	}

	public void setCeoID(long value) {
		ceoID = value;
	}

	public String getCeoName() {
		return ceoName;
	}

	public void setCeoName(String value) {
		ceoName = value;
	}

	public long getStationID() {
		return stationID;
	}

	public void setStationID(long value) {
		stationID = value;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String value) {
		stationName = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		url = value;
	}

	public long getAllianceID() {
		return allianceID;
	}

	public void setAllianceID(long value) {
		allianceID = value;
	}

	public String getAllianceName() {
		return allianceName;
	}

	public void setAllianceName(String value) {
		allianceName = value;
	}

	public float getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(float value) {
		taxRate = value;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int value) {
		memberCount = value;
	}

	public float getShares() {
		return shares;
	}

	public void setShares(float value) {
		shares = value;
	}
}
