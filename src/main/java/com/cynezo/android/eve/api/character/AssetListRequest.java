/*
 * Character request for the asset list path, sent with access mask 2.
 */
package com.cynezo.android.eve.api.character;

public class AssetListRequest extends CharacterRequest {

	public AssetListRequest(String characterID) {
		super("/char/AssetList.xml.aspx", 2, characterID);
	}
}
