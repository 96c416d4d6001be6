/*
 * A plain holder for one item type's static data; each setter stores its value as given, with no
 * checking or conversion. Several fields, among them groupID, categoryID, marketGroupID,
 * metaGroupID, graphicID, iconID, raceID, published, duplicateChange and capacity, can be set but
 * not read through this class.
 */
package com.cynezo.android.eve.api;

/**
 * A static data item type, filled from the item database.
 */
public class EveItem {
	private long itemID;
	private String name;
	private String description;
	/**
	 * groupID is an int here, while EveSkill keeps its groupID as a long.
	 */
	private int groupID;
	private String groupName;
	private int categoryID;
	private String categoryName;
	private int marketGroupID;
	/**
	 * metaGroupID is a long while marketGroupID is an int, so their setters take different widths.
	 */
	private long metaGroupID;
	private String metaGroupName;
	private long graphicID;
	private long iconID;
	private int raceID;
	private long portion;
	/**
	 * published is kept as an int here, not as the boolean EveSkill uses.
	 */
	private int published;
	private int duplicateChange;
	/**
	 * Price and the physical values are doubles stored as passed, with no rounding or unit change.
	 */
	private double basePrice;
	private double capacity;
	private double mass;
	private double radius;
	private double volume;

	public long getItemID() {
		return itemID;
	}

	public void setItemID(long value) {
		itemID = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}

	public void setGroupID(int value) {
		groupID = value;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String value) {
		groupName = value;
	}

	public void setCategoryID(int value) {
		categoryID = value;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String value) {
		categoryName = value;
	}

	public void setMarketGroupID(int value) {
		marketGroupID = value;
	}

	public void setMetaGroupID(long value) {
		metaGroupID = value;
	}

	public String getMetaGroupName() {
		return metaGroupName;
	}

	public void setMetaGroupName(String value) {
		metaGroupName = value;
	}

	public void setGraphicID(long value) {
		graphicID = value;
	}

	public void setIconID(long value) {
		iconID = value;
	}

	public void setRaceID(int value) {
		raceID = value;
	}

	public long getPortion() {
		return portion;
	}

	public void setPortion(long value) {
		portion = value;
	}

	public void setPublished(int value) {
		published = value;
	}

	public void setDuplicateChange(int value) {
		duplicateChange = value;
	}

	public double getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(double value) {
		basePrice = value;
	}

	public void setCapacity(double value) {
		capacity = value;
	}

	public double getMass() {
		return mass;
	}

	public void setMass(double value) {
		mass = value;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double value) {
		radius = value;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double value) {
		volume = value;
	}
}
