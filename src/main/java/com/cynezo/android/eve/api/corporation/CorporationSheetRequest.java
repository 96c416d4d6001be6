package com.cynezo.android.eve.api.corporation;

import com.cynezo.android.eve.api.EveRequest.Public;

/**
 * The CorporationSheet request.
 */
public final class CorporationSheetRequest extends CorporationRequest implements Public {
	/**
	 * The only constructor.
	 * 
	 * @param cid the corporationID to use while making the request.
	 * @throws IllegalArgumentException <ul>
	 *             <li>If the corporationID parameter is not a valid string</li>
	 *             </ul>
	 */
	public CorporationSheetRequest(String cid) {
		// The base constructor already puts the corporationID parameter; this line sets the same
		// value again.
		super("/corp/CorporationSheet.xml.aspx", 8, cid);
		putParam("corporationID", cid);
	}
}
