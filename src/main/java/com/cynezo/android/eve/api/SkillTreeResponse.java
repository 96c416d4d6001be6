/*
 * Holds one EveSkillTree; getSkillTree returns null until setSkillTree is called.
 */
package com.cynezo.android.eve.api;

public class SkillTreeResponse extends EveResponse {
	private EveSkillTree skillTree;

	public SkillTreeResponse() {
	}

	public EveSkillTree getSkillTree() {
		return skillTree;
	}

	public void setSkillTree(EveSkillTree skillTree) {
		this.skillTree = skillTree;
	}
}
