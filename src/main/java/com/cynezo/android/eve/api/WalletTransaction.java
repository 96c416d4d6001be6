/*
 * A plain holder for one market transaction row, filled by setters named after the row's
 * attributes; id, when and type are set only through setTransactionID, setTransactionDateTime and
 * setTransactionType.
 */
package com.cynezo.android.eve.api;

/**
 * One market transaction row; the type is "buy" or "sell".
 */
public class WalletTransaction {
	private long id;
	/**
	 * Milliseconds from EveAPI.parseDateTime as local wall clock time; 0 for a blank date,
	 * IllegalArgumentException for a malformed one.
	 */
	private long when;
	private long quantity;
	private String typeName;
	private double price;
	private long clientID;
	private String clientName;
	private long stationID;
	private String stationName;
	private String type;

	public long getID() {
		return id;
	}

	public long getWhen() {
		return when;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long value) {
		quantity = value;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String value) {
		typeName = value;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double value) {
		price = value;
	}

	public long getClientID() {
		return clientID;
	}

	public void setClientID(long value) {
		clientID = value;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String value) {
		clientName = value;
	}

	public long getStationID() {
		return stationID;
	}

	public void setStationID(long value) {
		stationID = value;
	}

	public void setStationName(String value) {
		stationName = value;
	}

	public String getType() {
		return type;
	}

	public void setTransactionID(long value) {
		id = value;
	}

	public void setTransactionDateTime(String value) {
		when = EveAPI.parseDateTime(value);
	}

	/**
	 * Stored as given, so the type keeps the reply's exact text.
	 */
	public void setTransactionType(String value) {
		type = value;
	}
}
