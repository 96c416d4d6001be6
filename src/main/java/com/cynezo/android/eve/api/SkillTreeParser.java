/*
 * Builds an EveSkillTree from the skill tree reply: the result element becomes the tree, each
 * group row a SkillGroup and each row inside a group an EveSkill, each new object linked to its
 * parent through a SetNextRule naming the parent's method. Elements under a skill set its text
 * properties, and rows one level deeper add its required skills.
 */
package com.cynezo.android.eve.api;

import com.cynezo.android.eve.api.parser.BaseRule;
import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import java.util.HashMap;

import org.apache.commons.digester.Digester;
import org.xml.sax.Attributes;

public final class SkillTreeParser extends EveXMLParser {
	private static final String		GROUP	= "eveapi/result/rowset/row";
	private static final String		SKILL	= GROUP + "/rowset/row";

	/**
	 * Maps reply attribute names to EveSkill property names, e.g. typeID to skillID.
	 */
	private static final HashMap	SKILL_ATTRIBUTES	= new HashMap();
	static {
		SKILL_ATTRIBUTES.put("typeID", "skillID");
		SKILL_ATTRIBUTES.put("typeName", "skillName");
		SKILL_ATTRIBUTES.put("published", "published");
	}

	/**
	 * Rows of the requiredSkills rowset carry a skillLevel; the bonus rows on the same path do not.
	 */
	static final class RequiredSkillRule extends BaseRule {
		public final void doBegin(String qName, Attributes attrs) {
			String level = attrs.getValue("skillLevel");
			// No object is created at this path, so the enclosing skill is on top of the stack; a
			// row with typeID 3300 and skillLevel 2 calls addRequiredSkill(3300, 2).
			if (level != null)
				((EveSkill) digester.peek()).addRequiredSkill(Long.parseLong(attrs.getValue("typeID")), Integer.parseInt(level));
		}
	}

	public SkillTreeParser() {
		super(SkillTreeResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result", EveSkillTree.class);
		digester.addRule("eveapi/result", new SetNextRule("setSkillTree"));

		// The group gets its ID and name at the row's start, before its skills are added.
		digester.addObjectCreate(GROUP, EveSkillTree.SkillGroup.class);
		digester.addRule(GROUP, new SetAttributePropertyRule(new String[] { "groupID", "groupName" }));
		digester.addRule(GROUP, new SetNextRule("addGroup"));

		digester.addObjectCreate(SKILL, EveSkill.class);
		digester.addRule(SKILL, new SetAttributePropertyRule(SKILL_ATTRIBUTES));
		// Each of these copies an element's body text into the EveSkill property named after the
		// element, e.g. a rank element with text 3 calls setRank(3).
		digester.addBeanPropertySetter(SKILL + "/description");
		digester.addBeanPropertySetter(SKILL + "/rank");
		digester.addBeanPropertySetter(SKILL + "/requiredAttributes/primaryAttribute");
		digester.addBeanPropertySetter(SKILL + "/requiredAttributes/secondaryAttribute");
		digester.addRule(SKILL + "/rowset/row", new RequiredSkillRule());
		digester.addRule(SKILL, new SetNextRule("addSkill"));
	}
}
