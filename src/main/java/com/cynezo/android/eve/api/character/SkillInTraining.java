package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.EveAPI;

/**
 * One skill in training; queuePosition stays 0 unless set.
 */
public class SkillInTraining {

	private long endSkillPoints;

	private int queuePosition = 0;

	private long startSkillPoints;

	private long trainingEndTime;

	private long trainingID;

	private int trainingLevel;

	private String trainingName;

	private long trainingStartTime;

	/**
	 * @return the endSkillPoints
	 */
	public long getEndSkillPoints() {
		return endSkillPoints;
	}

	/**
	 * @return the queuePosition
	 */
	public int getQueuePosition() {
		return queuePosition;
	}

	/**
	 * @return the startSkillPoints
	 */
	public long getStartSkillPoints() {
		return startSkillPoints;
	}

	/**
	 * @return the trainingEndTime
	 */
	public long getTrainingEndTime() {
		return trainingEndTime;
	}

	/**
	 * @return the trainingID
	 */
	public long getTrainingID() {
		return trainingID;
	}

	/**
	 * @return the trainingLevel
	 */
	public int getTrainingLevel() {
		return trainingLevel;
	}

	/**
	 * @return the trainingName
	 */
	public String getTrainingName() {
		return trainingName;
	}

	/**
	 * @return the trainingStartTime
	 */
	public long getTrainingStartTime() {
		return trainingStartTime;
	}

	/**
	 * @param value
	 *            the endSkillPoints to set
	 */
	public void setEndSkillPoints(int value) {
		// Takes an int though the field is long, so callers cannot pass values above
		// Integer.MAX_VALUE.
		this.endSkillPoints = value;
	}

	/**
	 * @param value
	 *            the queuePosition to set
	 */
	public void setQueuePosition(int value) {
		this.queuePosition = value;
	}

	/**
	 * @param value
	 *            the startSkillPoints to set
	 */
	public void setStartSkillPoints(long value) {
		this.startSkillPoints = value;
	}

	/**
	 * @param value
	 *            the trainingEndTime to set
	 */
	public void setTrainingEndTime(long value) {
		this.trainingEndTime = value;
	}

	/**
	 * @param value
	 *            the trainingEndTime to set
	 */
	public void setTrainingEndTime(String value) {
		// Text overload: the time is parsed by EveAPI.parseDateTime, so its accepted format and
		// failure behaviour apply here.
		this.trainingEndTime = EveAPI.parseDateTime(value);
	}

	/**
	 * @param value
	 *            the trainingID to set
	 */
	public void setTrainingID(long value) {
		this.trainingID = value;
	}

	/**
	 * @param value
	 *            the trainingLevel to set
	 */
	public void setTrainingLevel(int value) {
		this.trainingLevel = value;
	}

	/**
	 * @param value
	 *            the trainingName to set
	 */
	public void setTrainingName(String value) {
		this.trainingName = value;
	}

	/**
	 * @param value
	 *            the trainingStartTime to set
	 */
	public void setTrainingStartTime(long value) {
		this.trainingStartTime = value;
	}
}
