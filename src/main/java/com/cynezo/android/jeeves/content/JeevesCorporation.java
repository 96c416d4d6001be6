/*
 * Holds one corporation's values behind plain getters and setters. Only the id is fixed, at
 * construction; every other field keeps its Java default (null, 0 or 0f) until a setter fills it.
 * Access masks are gathered through addAccessMask, which is package-private, so only classes in
 * this package can add them.
 */
package com.cynezo.android.jeeves.content;

import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.List;

/**
 * In-memory model of one corporation, the counterpart of {@link JeevesCharacter}: the sheet
 * values, the 72 px logo and the API access masks of the keys that reach it.
 */
public class JeevesCorporation {
	/**
	 * Set only by the constructor and has no setter, so the id cannot change for the life of the
	 * object.
	 */
	private long corporationID;
	private String name;
	private String ticker;
	private String description;
	private int memberCount;
	private int ceoID;
	private String ceoName;
	private int stationID;
	private String stationName;
	private int allianceID;
	private String allianceName;
	private int shares;
	private float taxRate;
	/**
	 * setLogo stores the Bitmap reference it is given; the object keeps no copy of its own.
	 */
	private Bitmap logo;
	/**
	 * A raw list of Integer masks, kept in the order they were first added.
	 */
	private List accessMasks = new LinkedList();
	
	public JeevesCorporation(long corporationID) {
		this.corporationID = corporationID;
	}
	
	/**
	 * Adds the mask only if no equal mask is already listed. For example, adding 3, 5 and then 3
	 * again leaves [3, 5]. The check is a linear scan of the list.
	 */
	void addAccessMask(Integer accessMask) {
		if (!this.accessMasks.contains(accessMask))
			this.accessMasks.add(accessMask);
	}
	
	public long getID() {
		return this.corporationID;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getTicker() {
		return this.ticker;
	}
	
	public void setTicker(String ticker) {
		this.ticker = ticker;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getMemberCount() {
		return this.memberCount;
	}
	
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	
	public int getCeoID() {
		return this.ceoID;
	}
	
	public void setCeoID(int ceoID) {
		this.ceoID = ceoID;
	}
	
	public String getCeoName() {
		return this.ceoName;
	}
	
	public void setCeoName(String ceoName) {
		this.ceoName = ceoName;
	}
	
	public void setStationID(int stationID) {
		this.stationID = stationID;
	}
	
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	
	public void setAllianceID(int allianceID) {
		this.allianceID = allianceID;
	}
	
	public String getAllianceName() {
		return this.allianceName;
	}
	
	public void setAllianceName(String allianceName) {
		this.allianceName = allianceName;
	}
	
	public int getShares() {
		return this.shares;
	}
	
	public void setShares(int shares) {
		this.shares = shares;
	}
	
	public float getTaxRate() {
		return this.taxRate;
	}
	
	public void setTaxRate(float taxRate) {
		this.taxRate = taxRate;
	}
	
	public Bitmap getLogo() {
		return this.logo;
	}
	
	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}
}
