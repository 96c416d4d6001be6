package com.cynezo.android.eve.api.corporation;

import com.cynezo.android.eve.api.EveResponse;

/**
 * The Corporation Sheet API response.
 */
public class CorporationSheetResponse extends EveResponse {
	/**
	 * The corporation information.
	 */
	private CorporationSheet corporationInfo;

	/**
	 * Starts with an empty sheet, so getCorporationInfo never returns null unless null is set.
	 */
	public CorporationSheetResponse() {
		super();
		corporationInfo = new CorporationSheet();
	}

	/**
	 * Gets corporationInfo.
	 * 
	 * @return the corporationInfo.
	 */
	public CorporationSheet getCorporationInfo() {
		return this.corporationInfo;
	}

	/**
	 * Sets corporationInfo.
	 * 
	 * @param corporationInfo the corporationInfo to set.
	 */
	public void setCorporationInfo(CorporationSheet corporationInfo) {
		this.corporationInfo = corporationInfo;
	}
}
