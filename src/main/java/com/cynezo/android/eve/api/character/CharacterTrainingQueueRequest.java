/*
 * Character request for the skill queue path, sent with access mask 262144.
 */
package com.cynezo.android.eve.api.character;

public class CharacterTrainingQueueRequest extends CharacterRequest {

	public CharacterTrainingQueueRequest(String characterID) {
		super("/char/SkillQueue.xml.aspx", 262144, characterID);
	}
}
