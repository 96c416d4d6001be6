/*
 * Character request for the skill-in-training path with access mask 131072.
 */
package com.cynezo.android.eve.api.character;

public final class CharacterTrainingRequest extends CharacterRequest {

	public CharacterTrainingRequest(String characterID) {
		super("/char/SkillInTraining.xml.aspx", 131072, characterID);
	}
}
