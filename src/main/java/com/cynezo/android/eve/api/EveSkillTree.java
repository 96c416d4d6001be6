/*
 * Holds skill groups in insertion order, and each group holds its skills. Adding a skill to a
 * group stamps it with the group's current ID and name. Skills added before a later setGroupID or
 * setGroupName call keep the older values.
 */
package com.cynezo.android.eve.api;

import java.util.LinkedList;
import java.util.List;

public class EveSkillTree {
	private List	groups;

	public EveSkillTree() {
		groups = new LinkedList();
	}

	public void addGroup(SkillGroup group) {
		groups.add(group);
	}

	public List getGroups() {
		return groups;
	}

	public static final class SkillGroup {
		private long	groupID;
		private String	groupName;
		private List	skills;

		public final void addSkill(EveSkill skill) {
			skill.setGroupID(groupID);
			skill.setGroupName(groupName);
			skills.add(skill);
		}

		public final long getGroupID() {
			return groupID;
		}

		public final String getGroupName() {
			return groupName;
		}

		public final List getSkills() {
			return skills;
		}

		public final void setGroupID(long groupID) {
			this.groupID = groupID;
		}

		public final void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public SkillGroup() {
			skills = new LinkedList();
		}

	}

}
