package com.cynezo.android.eve.api;

/**
 * The skill tree is null until a parser sets it.
 */
public class SkillTreeResponse extends EveResponse {
	private EveSkillTree st;

	public SkillTreeResponse() {
	}

	public EveSkillTree getSkillTree() {
		return st;
	}

	public void setSkillTree(EveSkillTree st) {
		this.st = st;
	}
}
