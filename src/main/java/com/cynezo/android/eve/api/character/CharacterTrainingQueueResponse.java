/*
 * Collects SkillInTraining entries through addTraining in arrival order; getTrainingQueue returns
 * the internal list itself, not a copy.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.EveResponse;

import java.util.LinkedList;
import java.util.List;

public class CharacterTrainingQueueResponse extends EveResponse {

	private List trainingQueue = new LinkedList();

	public void addTraining(SkillInTraining training) {
		this.trainingQueue.add(training);
	}

	public List getTrainingQueue() {
		return this.trainingQueue;
	}
}
