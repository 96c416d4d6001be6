/*
 * A plain holder for one asset row, filled by setters from the row's attributes, with a list of
 * the assets nested inside it.
 */
package com.cynezo.android.eve.api;

import java.util.LinkedList;
import java.util.List;

/**
 * One asset row; items inside a container are kept as its contents.
 */
public class EveAsset {
	private long locationID;
	private long typeID;
	private long quantity;
	/**
	 * Starts empty and grows through addContent; the getter returns this live list, not a copy.
	 */
	private List contents = new LinkedList();

	public long getLocationID() {
		return locationID;
	}

	public void setLocationID(long value) {
		locationID = value;
	}

	public long getTypeID() {
		return typeID;
	}

	public void setTypeID(long value) {
		typeID = value;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long value) {
		quantity = value;
	}

	public List getContents() {
		return contents;
	}

	public void addContent(EveAsset asset) {
		contents.add(asset);
	}
}
