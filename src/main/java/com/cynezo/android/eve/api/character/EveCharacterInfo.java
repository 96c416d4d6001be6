package com.cynezo.android.eve.api.character;

/**
 * Character details; fields not set keep their Java defaults, null for text and 0 for numbers.
 */
public class EveCharacterInfo {

	private String alliance;
	private long allianceDate;
	private long allianceID;

	private long characterID;

	private long corporationDate;

	private String lastKnownLocation;

	private float securityStatus;
	private long skillPoints;

	private String shipName;
	private String shipTypeName;
	private long shipTypeID;

	/**
	 * These zeros match the field defaults; allianceID 0 is what is left when no alliance ID is
	 * ever set.
	 */
	public EveCharacterInfo() {
		this.skillPoints = 0;
		this.allianceID = 0;
	}

	/**
	 * @return the alliance
	 */
	public String getAlliance() {
		return alliance;
	}

	/**
	 * @return the allianceDate
	 */
	public long getAllianceDate() {
		return allianceDate;
	}

	/**
	 * @return the allianceID
	 */
	public long getAllianceID() {
		return allianceID;
	}

	/**
	 * @return the characterID
	 */
	public long getCharacterID() {
		return characterID;
	}

	/**
	 * @return the corporationDate
	 */
	public long getCorporationDate() {
		return corporationDate;
	}

	/**
	 * @return the lastKnownLocation
	 */
	public String getLastKnownLocation() {
		return lastKnownLocation;
	}

	/**
	 * @return the securityStatus
	 */
	public float getSecurityStatus() {
		return securityStatus;
	}

	/**
	 * @return the shipName
	 */
	public String getShipName() {
		return shipName;
	}

	/**
	 * @return the shipTypeID
	 */
	public long getShipTypeID() {
		return shipTypeID;
	}

	/**
	 * @return the shipTypeName
	 */
	public String getShipTypeName() {
		return shipTypeName;
	}

	/**
	 * @return the skillPoints
	 */
	public long getSkillPoints() {
		return skillPoints;
	}

	/**
	 * @param value
	 *            the alliance to set
	 */
	public void setAlliance(String value) {
		this.alliance = value;
	}

	/**
	 * @param value
	 *            the allianceDate to set
	 */
	public void setAllianceDate(long value) {
		this.allianceDate = value;
	}

	/**
	 * @param value
	 *            the allianceID to set
	 */
	public void setAllianceID(long value) {
		this.allianceID = value;
	}

	/**
	 * @param value
	 *            the characterID to set
	 */
	public void setCharacterID(long value) {
		this.characterID = value;
	}

	/**
	 * @param value
	 *            the corporationDate to set
	 */
	public void setCorporationDate(long value) {
		this.corporationDate = value;
	}

	/**
	 * @param value
	 *            the lastKnownLocation to set
	 */
	public void setLastKnownLocation(String value) {
		this.lastKnownLocation = value;
	}

	/**
	 * @param value
	 *            the securityStatus to set
	 */
	public void setSecurityStatus(float value) {
		this.securityStatus = value;
	}

	/**
	 * @param value
	 *            the shipName to set
	 */
	public void setShipName(String value) {
		this.shipName = value;
	}

	/**
	 * @param value
	 *            the shipTypeID to set
	 */
	public void setShipTypeID(long value) {
		this.shipTypeID = value;
	}

	/**
	 * @param value
	 *            the shipTypeName to set
	 */
	public void setShipTypeName(String value) {
		this.shipTypeName = value;
	}

	/**
	 * @param value
	 *            the skillPoints to set
	 */
	public void setSkillPoints(long value) {
		this.skillPoints = value;
	}

}
