/*
 * Fetches one character's asset list with a single AssetListRequest and keeps the result in memory
 * for getEveAssets instead of storing it.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.character.AssetListRequest;
import com.cynezo.android.eve.api.character.AssetListResponse;

import java.util.Collections;
import java.util.List;

final class UpdateCharacterAssetsAction extends EveCharacterAction {
	/**
	 * Empty list until a response arrives, so getEveAssets returns an empty list before then.
	 */
	private List assets = Collections.emptyList();

	public UpdateCharacterAssetsAction(Context c, String charId) {
		super(c, charId);
	}

	@Override
	protected final void doCompleted(EveRequest request, EveResponse response) {
		// The only request is an AssetListRequest, so the response is cast to its matching type.
		assets = ((AssetListResponse) response).getAssets();
	}

	@Override
	protected final EveRequest[] doCreateRequests(String charId) {
		return new EveRequest[] { new AssetListRequest(charId) };
	}

	public final List getEveAssets() {
		return assets;
	}
}
