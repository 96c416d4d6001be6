/*
 * A plain holder for one market order row, filled by setters named after the row's attributes; the
 * buy flag is derived from the bid attribute rather than stored as given.
 */
package com.cynezo.android.eve.api;

/**
 * One market order row; bid "1" makes a buy order.
 */
public class MarketOrder {
	private long stationID;
	private long volEntered;
	private long volRemaining;
	private long typeID;
	private double price;
	private boolean isBuyOrder;

	public long getStationID() {
		return stationID;
	}

	public void setStationID(long value) {
		stationID = value;
	}

	public long getVolEntered() {
		return volEntered;
	}

	public void setVolEntered(long value) {
		volEntered = value;
	}

	public long getVolRemaining() {
		return volRemaining;
	}

	public void setVolRemaining(long value) {
		volRemaining = value;
	}

	public long getTypeID() {
		return typeID;
	}

	public void setTypeID(long value) {
		typeID = value;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double value) {
		price = value;
	}

	public boolean getIsBuyOrder() {
		return isBuyOrder;
	}

	/**
	 * Only the exact text "1" makes a buy order; "0", null or any other text gives a sell order.
	 */
	public void setBid(String value) {
		isBuyOrder = "1".equals(value);
	}
}
