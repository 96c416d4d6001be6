package com.cynezo.android.eve.api.character;

/**
 * One skill row: its ID, trained level and points.
 */
public class CharacterSkill {

	private long skillID;
	private int skillLevel;
	private long skillPoints;

	/**
	 * @return the skillID
	 */
	public final long getSkillID() {
		// Only this getter is final, so subclasses may override the others.
		return skillID;
	}

	/**
	 * @return the skillLevel
	 */
	public int getSkillLevel() {
		return skillLevel;
	}

	/**
	 * @return the skillPoints
	 */
	public long getSkillPoints() {
		return skillPoints;
	}

	/**
	 * @param skillID
	 *            the skillID to set
	 */
	public void setSkillID(long skillID) {
		this.skillID = skillID;
	}

	/**
	 * @param skillLevel
	 *            the skillLevel to set
	 */
	public void setSkillLevel(int skillLevel) {
		this.skillLevel = skillLevel;
	}

	/**
	 * @param skillPoints
	 *            the skillPoints to set
	 */
	public void setSkillPoints(long skillPoints) {
		this.skillPoints = skillPoints;
	}
}
