/*
 * Fetches one character's market orders with a single request and keeps the buy and sell lists
 * from the response. doCreateRequests builds the one CharacterMarketOrderRequest, doCompleted
 * replaces both lists from the response, and the getters hand them to callers afterwards.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.MarketOrderResponse;
import com.cynezo.android.eve.api.character.CharacterMarketOrderRequest;

import java.util.Collections;
import java.util.List;

final class UpdateCharacterOrdersAction extends EveCharacterAction {
	/**
	 * Starts empty so the getters return an empty list, not null, before any response arrives.
	 */
	private List buyOrders = Collections.emptyList();
	private List sellOrders = Collections.emptyList();
	
	public UpdateCharacterOrdersAction(Context context, String characterID) {
		super(context, characterID);
	}
	
	@Override
	protected final void doCompleted(EveRequest request, EveResponse response) {
		// The cast holds because the only request this action builds is a market order request.
		MarketOrderResponse r = (MarketOrderResponse)response;
		buyOrders = r.getBuyOrders();
		sellOrders = r.getSellOrders();
	}
	
	@Override
	protected final EveRequest[] doCreateRequests(String characterID) {
		return new EveRequest[] {new CharacterMarketOrderRequest(characterID)};
	}
	
	public final List getBuyOrders() {
		return buyOrders;
	}
	
	public final List getSellOrders() {
		return sellOrders;
	}
}
