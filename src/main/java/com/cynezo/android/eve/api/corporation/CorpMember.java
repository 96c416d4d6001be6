/*
 * Holds one member tracking row: the member's ID and name, base, title, location, ship, roles, and
 * start, logon and logoff times. The class has setters only. The three time setters take text and
 * store the long from EveAPI.parseDateTime, so attribute text can be passed straight in.
 */
package com.cynezo.android.eve.api.corporation;

import com.cynezo.android.eve.api.EveAPI;

/**
 * One member tracking row.
 */
public class CorpMember {
	private long characterID;
	private String name;
	private long startDateTime;
	private long baseID;
	private String base;
	private String title;
	private long logonDateTime;
	private long logoffDateTime;
	private long locationID;
	private String location;
	private long shipTypeID;
	private String shipType;
	/**
	 * roles and grantableRoles are held as long numbers and set through the long setters.
	 */
	private long roles;
	private long grantableRoles;

	public void setCharacterID(long value) {
		characterID = value;
	}

	public void setName(String value) {
		name = value;
	}

	public void setBaseID(long value) {
		baseID = value;
	}

	public void setBase(String value) {
		base = value;
	}

	public void setTitle(String value) {
		title = value;
	}

	public void setLocationID(long value) {
		locationID = value;
	}

	public void setLocation(String value) {
		location = value;
	}

	public void setShipTypeID(long value) {
		shipTypeID = value;
	}

	public void setShipType(String value) {
		shipType = value;
	}

	public void setRoles(long value) {
		roles = value;
	}

	public void setGrantableRoles(long value) {
		grantableRoles = value;
	}

	/**
	 * Because SetAttributePropertyRule prefers a String setter, it calls this one with the raw
	 * attribute text. The same holds for the logon and logoff setters.
	 */
	public void setStartDateTime(String value) {
		startDateTime = EveAPI.parseDateTime(value);
	}

	public void setLogonDateTime(String value) {
		logonDateTime = EveAPI.parseDateTime(value);
	}

	public void setLogoffDateTime(String value) {
		logoffDateTime = EveAPI.parseDateTime(value);
	}
}
