/*
 * Sorts market orders into buy and sell lists by each order's getIsBuyOrder flag, keeping
 * insertion order within each list. The getters return the live lists.
 */
package com.cynezo.android.eve.api;

import java.util.LinkedList;
import java.util.List;

public class MarketOrderResponse extends EveResponse {
	private List buyOrders;
	private List sellOrders;

	public MarketOrderResponse() {
		buyOrders = new LinkedList();
		sellOrders = new LinkedList();
	}

	public void addOrder(MarketOrder order) {
		if (order.getIsBuyOrder())
			buyOrders.add(order);
		else
			sellOrders.add(order);
	}

	public List getBuyOrders() {
		return buyOrders;
	}

	public List getSellOrders() {
		return sellOrders;
	}
}
