package com.cynezo.android.eve.api;

/**
 * One market order row; bid "1" makes a buy order.
 */
public class MarketOrder {
	private long orderID;
	private long charID;
	private long stationID;
	private long volEntered;
	private long volRemaining;
	private long minVolume;
	private int orderState;
	private long typeID;
	private int range;
	private int accountKey;
	private int duration;
	private double escrow;
	private double price;
	private boolean isBuyOrder;
	private long issued;

	public long getOrderID() {
		return orderID;
	}

	public void setOrderID(long value) {
		orderID = value;
	}

	public long getCharID() {
		return charID;
	}

	public void setCharID(long value) {
		charID = value;
	}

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

	public long getMinVolume() {
		return minVolume;
	}

	public void setMinVolume(long value) {
		minVolume = value;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int value) {
		orderState = value;
	}

	public long getTypeID() {
		return typeID;
	}

	public void setTypeID(long value) {
		typeID = value;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int value) {
		range = value;
	}

	public int getAccountKey() {
		return accountKey;
	}

	public void setAccountKey(int value) {
		accountKey = value;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int value) {
		duration = value;
	}

	public double getEscrow() {
		return escrow;
	}

	public void setEscrow(double value) {
		escrow = value;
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

	public long getIssued() {
		return issued;
	}

	public void setBid(String value) {
		isBuyOrder = "1".equals(value);
	}

	public void setIssued(String value) {
		issued = EveAPI.parseDateTime(value);
	}
}
