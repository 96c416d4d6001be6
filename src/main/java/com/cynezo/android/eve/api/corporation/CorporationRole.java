package com.cynezo.android.eve.api.corporation;

/**
 * One corporation role together with the location scope it applies to, given by one of the AT_
 * constants.
 */
public class CorporationRole {
	/**
	 * The type constant for Headquarters roles.
	 */
	public static final int AT_HQ = 1;
	/**
	 * The type constant for Base Stations roles.
	 */
	public static final int AT_BASE = 2;
	/**
	 * The type constant for corporation-wide roles.
	 */
	public static final int AT_CORP = 0;
	/**
	 * The type constant for Other Locations roles.
	 */
	public static final int AT_OTHER = 3;

	private long roleID;
	private String roleName;
	private int type;

	/**
	 * Default constructor.
	 * 
	 * @param type the role's type.
	 */
	public CorporationRole(int type) {
		super();
		this.type = type;
	}

	public long getRoleID() {
		return roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getType() {
		return type;
	}

	public void setRoleID(long roleID) {
		this.roleID = roleID;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

}
