/*
 * Holds parsed EveAsset entries in the order added; getAssets exposes the internal list itself, so
 * changes made through either side are shared.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.EveAsset;
import com.cynezo.android.eve.api.EveResponse;

import java.util.LinkedList;
import java.util.List;

/**
 * AssetList XML response
 */
public class AssetListResponse extends EveResponse {

	private List assets = new LinkedList();

	public void addAsset(EveAsset asset) {
		assets.add(asset);
	}

	public List getAssets() {
		return this.assets;
	}

}
