/*
 * A plain holder for one skill of the skill tree, filled by SkillTreeParser: row attributes give
 * the ID, name and published flag, child elements give the description, rank and attributes, and
 * nested rows give the required skills.
 */
package com.cynezo.android.eve.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A skill of the skill tree; attribute names are lower case, e.g. "memory".
 */
public class EveSkill {
	private long skillID;
	private String skillName;
	private String description;
	private long groupID;
	private String groupName;
	/**
	 * EveAPI.getRequiredSkillPoints multiplies 250 by the rank, so rank 2 doubles the points at
	 * every level and rank 0 gives none.
	 */
	private int rank;
	private boolean published;
	private String primaryAttribute;
	private String secondaryAttribute;
	/**
	 * Required skill ID to level; the getter returns this live map.
	 */
	private Map requiredSkills = new HashMap();

	public long getSkillID() {
		return skillID;
	}

	public void setSkillID(long value) {
		skillID = value;
	}

	public String getSkillName() {
		return skillName;
	}

	public void setSkillName(String value) {
		skillName = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}

	public long getGroupID() {
		return groupID;
	}

	public void setGroupID(long value) {
		groupID = value;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String value) {
		groupName = value;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int value) {
		rank = value;
	}

	public boolean getPublished() {
		return published;
	}

	public void setPublished(boolean value) {
		published = value;
	}

	public String getPrimaryAttribute() {
		return primaryAttribute;
	}

	public void setPrimaryAttribute(String value) {
		primaryAttribute = value;
	}

	public String getSecondaryAttribute() {
		return secondaryAttribute;
	}

	public void setSecondaryAttribute(String value) {
		secondaryAttribute = value;
	}

	public Map getRequiredSkills() {
		return requiredSkills;
	}

	/**
	 * Keyed by the Long skill ID, the value is the Integer level.
	 */
	public void addRequiredSkill(long skillID, int level) {
		// A second requirement for the same skill ID replaces the earlier level.
		requiredSkills.put(Long.valueOf(skillID), Integer.valueOf(level));
	}
}
