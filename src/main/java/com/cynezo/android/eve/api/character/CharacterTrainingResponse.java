package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.EveResponse;

public final class CharacterTrainingResponse extends EveResponse {

	/**
	 * Null until setTraining is called.
	 */
	private SkillInTraining training;

	/**
	 * @return the training
	 */
	public final SkillInTraining getTraining() {
		return training;
	}

	/**
	 * @param value
	 *            the training to set
	 */
	public final void setTraining(SkillInTraining value) {
		this.training = value;
	}
}
