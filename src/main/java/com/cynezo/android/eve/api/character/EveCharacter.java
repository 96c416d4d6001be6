/*
 * Holds a pilot's identity, corporation, wallet balance and clone, plus five attributes with the
 * name and value of each attribute's enhancer. It also keeps lists of skills, roles, titles and
 * certificate IDs. CharacterSheetParser fills it through the setters and add methods. The list
 * getters return the lists themselves, not copies, so changes made through them show in the
 * character. getSkillPoints sums the skill list on each call.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.corporation.CorporationRole;
import com.cynezo.android.eve.api.corporation.CorporationTitle;
import java.util.LinkedList;
import java.util.List;

/**
 * A pilot as the character list, the key info and the character sheet give it; the lists are never null.
 */
public class EveCharacter {
	private long characterID;
	private String characterName;
	private long corporationID;
	private String corporationName;
	private double balance;
	private String race;
	private String bloodLine;
	private String gender;
	private String cloneName;
	private long cloneSkillPoints;
	/**
	 * Base attribute values, set from the attributes elements of the sheet.
	 */
	private int intelligence;
	private int memory;
	private int charisma;
	private int perception;
	private int willpower;
	/**
	 * Each enhancer name and value pair stays null and 0 when the sheet has no bonus element for
	 * that attribute, since only present elements call a setter.
	 */
	private String intelligenceEnhancerName;
	private int intelligenceEnhancerValue;
	private String memoryEnhancerName;
	private int memoryEnhancerValue;
	private String charismaEnhancerName;
	private int charismaEnhancerValue;
	private String perceptionEnhancerName;
	private int perceptionEnhancerValue;
	private String willpowerEnhancerName;
	private int willpowerEnhancerValue;
	/**
	 * Raw list whose entries must all be CharacterSkill, because getSkillPoints casts each one.
	 */
	private List skills = new LinkedList();
	/**
	 * Holds CorporationRole entries of all four kinds together; their kind is the type each was
	 * constructed with.
	 */
	private List roles = new LinkedList();
	private List titles = new LinkedList();
	/**
	 * Certificate IDs stored as Long values.
	 */
	private List certificates = new LinkedList();

	public long getCharacterID() {
		return characterID;
	}

	public void setCharacterID(long value) {
		characterID = value;
	}

	public String getCharacterName() {
		return characterName;
	}

	/**
	 * Setter names must match the property names CharacterSheetParser gives. For example, the name
	 * element reaches this setter only through the characterName mapping.
	 */
	public void setCharacterName(String value) {
		characterName = value;
	}

	public long getCorporationID() {
		return corporationID;
	}

	public void setCorporationID(long value) {
		corporationID = value;
	}

	public String getCorporationName() {
		return corporationName;
	}

	public void setCorporationName(String value) {
		corporationName = value;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double value) {
		balance = value;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String value) {
		race = value;
	}

	public String getBloodLine() {
		return bloodLine;
	}

	public void setBloodLine(String value) {
		bloodLine = value;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String value) {
		gender = value;
	}

	public String getCloneName() {
		return cloneName;
	}

	public void setCloneName(String value) {
		cloneName = value;
	}

	public long getCloneSkillPoints() {
		return cloneSkillPoints;
	}

	public void setCloneSkillPoints(long value) {
		cloneSkillPoints = value;
	}

	public int getIntelligence() {
		return intelligence;
	}

	public void setIntelligence(int value) {
		intelligence = value;
	}

	public int getMemory() {
		return memory;
	}

	public void setMemory(int value) {
		memory = value;
	}

	public int getCharisma() {
		return charisma;
	}

	public void setCharisma(int value) {
		charisma = value;
	}

	public int getPerception() {
		return perception;
	}

	public void setPerception(int value) {
		perception = value;
	}

	public int getWillpower() {
		return willpower;
	}

	public void setWillpower(int value) {
		willpower = value;
	}

	public String getIntelligenceEnhancerName() {
		return intelligenceEnhancerName;
	}

	public void setIntelligenceEnhancerName(String value) {
		intelligenceEnhancerName = value;
	}

	public int getIntelligenceEnhancerValue() {
		return intelligenceEnhancerValue;
	}

	public void setIntelligenceEnhancerValue(int value) {
		intelligenceEnhancerValue = value;
	}

	public String getMemoryEnhancerName() {
		return memoryEnhancerName;
	}

	public void setMemoryEnhancerName(String value) {
		memoryEnhancerName = value;
	}

	public int getMemoryEnhancerValue() {
		return memoryEnhancerValue;
	}

	public void setMemoryEnhancerValue(int value) {
		memoryEnhancerValue = value;
	}

	public String getCharismaEnhancerName() {
		return charismaEnhancerName;
	}

	public void setCharismaEnhancerName(String value) {
		charismaEnhancerName = value;
	}

	public int getCharismaEnhancerValue() {
		return charismaEnhancerValue;
	}

	public void setCharismaEnhancerValue(int value) {
		charismaEnhancerValue = value;
	}

	public String getPerceptionEnhancerName() {
		return perceptionEnhancerName;
	}

	public void setPerceptionEnhancerName(String value) {
		perceptionEnhancerName = value;
	}

	public int getPerceptionEnhancerValue() {
		return perceptionEnhancerValue;
	}

	public void setPerceptionEnhancerValue(int value) {
		perceptionEnhancerValue = value;
	}

	public String getWillpowerEnhancerName() {
		return willpowerEnhancerName;
	}

	public void setWillpowerEnhancerName(String value) {
		willpowerEnhancerName = value;
	}

	public int getWillpowerEnhancerValue() {
		return willpowerEnhancerValue;
	}

	public void setWillpowerEnhancerValue(int value) {
		willpowerEnhancerValue = value;
	}

	/**
	 * Returns the live list, so adding to it bypasses addSkill but still counts in getSkillPoints.
	 */
	public List getSkills() {
		return skills;
	}

	public List getRoles() {
		return roles;
	}

	public List getTitles() {
		return titles;
	}

	public List getCertificates() {
		return certificates;
	}

	/**
	 * Appends without checking for duplicates; a skill added twice counts twice in getSkillPoints.
	 */
	public void addSkill(CharacterSkill value) {
		skills.add(value);
	}

	public void addRole(CorporationRole value) {
		roles.add(value);
	}

	public void addTitle(CorporationTitle value) {
		titles.add(value);
	}

	/**
	 * Called with the certificateID attribute already turned into a Long.
	 */
	public void addCertificate(Long value) {
		certificates.add(value);
	}

	/**
	 * The sheet has no total, so it is the sum of the skill rows.
	 */
	public long getSkillPoints() {
		// A long total, so large sums do not overflow. For example, rows of 256000 and 45255 give
		// 301255, and an empty list gives 0.
		long sum = 0;
		for (Object skill : skills)
			sum += ((CharacterSkill) skill).getSkillPoints();
		return sum;
	}
}
