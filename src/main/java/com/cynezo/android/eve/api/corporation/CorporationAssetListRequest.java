/*
 * Builds the corporation asset list request with access mask 2 for one non-blank corporation ID.
 */
package com.cynezo.android.eve.api.corporation;

public class CorporationAssetListRequest extends CorporationRequest {
	public CorporationAssetListRequest(String corporationID) {
		super("/corp/AssetList.xml.aspx", 2, corporationID);
	}
}
