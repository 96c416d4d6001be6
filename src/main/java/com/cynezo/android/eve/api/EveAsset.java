package com.cynezo.android.eve.api;

import java.util.LinkedList;
import java.util.List;

/**
 * One asset row; items inside a container are kept as its contents.
 */
public class EveAsset {
	private long itemID;
	private long locationID;
	private long typeID;
	private long quantity;
	private int flag;
	private boolean singleton;
	private List contents = new LinkedList();

	public long getItemID() {
		return itemID;
	}

	public void setItemID(long value) {
		itemID = value;
	}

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

	public int getFlag() {
		return flag;
	}

	public void setFlag(int value) {
		flag = value;
	}

	public boolean getSingleton() {
		return singleton;
	}

	public void setSingleton(boolean value) {
		singleton = value;
	}

	public List getContents() {
		return contents;
	}

	public void addContent(EveAsset asset) {
		contents.add(asset);
	}
}
