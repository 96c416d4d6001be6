/*
 * A request with no parameters for the skill tree page, using mask 0.
 */
package com.cynezo.android.eve.api;

public final class SkillTreeRequest extends EveRequest {

	public SkillTreeRequest() {
		super("/eve/SkillTree.xml.aspx", 0);
	}
}
