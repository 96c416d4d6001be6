/*
 * Reads a character sheet reply into one EveCharacter, which goes to the response through
 * setCharacter when eveapi/result ends. Scalar elements set properties from their text, some under
 * another property name. The five attribute values and the name and value of each attribute's
 * enhancer go to per-attribute properties. RowsetRule turns each row of the skills, certificates,
 * titles and role rowsets into a list entry on the character.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.corporation.CorporationRole;
import com.cynezo.android.eve.api.corporation.CorporationTitle;
import com.cynezo.android.eve.api.parser.BaseRule;
import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetNextRule;

import org.apache.commons.digester.Digester;
import org.xml.sax.Attributes;

public final class CharacterSheetParser extends EveXMLParser {
	/**
	 * Result element to EveCharacter property.
	 */
	private static final String[][]	ELEMENTS	= { { "characterID", "characterID" }, { "name", "characterName" }, { "race", "race" },
			{ "bloodLine", "bloodLine" }, { "gender", "gender" }, { "corporationName", "corporationName" },
			{ "corporationID", "corporationID" }, { "cloneName", "cloneName" }, { "cloneSkillPoints", "cloneSkillPoints" },
			{ "balance", "balance" } };
	/**
	 * Each name is both an element under attributes and the prefix of the enhancer properties. For
	 * example, memory reads attributeEnhancers/memoryBonus/augmentatorValue into
	 * memoryEnhancerValue.
	 */
	private static final String[]	ATTRIBUTES	= { "intelligence", "memory", "charisma", "perception", "willpower" };

	/**
	 * All rowsets sit on the same path, so the rowset's name tells what its rows are.
	 */
	static final class RowsetRule extends BaseRule {
		/**
		 * Name of the rowset begun last. One rule instance serves both the rowset and row paths,
		 * so each row is read by the name of the rowset seen before it.
		 */
		private String	rowset;

		public final void doBegin(String qName, Attributes attrs) {
			// A rowset start only records its name and pushes nothing, so the character is still
			// on top when its rows begin.
			if ("rowset".equals(qName)) {
				rowset = attrs.getValue("name");
				return;
			}
			EveCharacter character = (EveCharacter) digester.peek();
			if ("skills".equals(rowset)) {
				CharacterSkill skill = new CharacterSkill();
				// A missing or non-numeric attribute makes parseLong or parseInt throw, which
				// stops the parse.
				skill.setSkillID(Long.parseLong(attrs.getValue("typeID")));
				skill.setSkillLevel(Integer.parseInt(attrs.getValue("level")));
				skill.setSkillPoints(Long.parseLong(attrs.getValue("skillpoints")));
				character.addSkill(skill);
			} else if ("certificates".equals(rowset)) {
				character.addCertificate(Long.valueOf(attrs.getValue("certificateID")));
			} else if ("corporationTitles".equals(rowset)) {
				CorporationTitle title = new CorporationTitle();
				title.setTitleID(Long.parseLong(attrs.getValue("titleID")));
				title.setTitle(attrs.getValue("titleName"));
				character.addTitle(title);
			} else if (rowset != null && rowset.startsWith("corporationRoles")) {
				// Default kind, kept when none of the three suffixes match.
				int type = CorporationRole.AT_CORP;
				if (rowset.endsWith("AtHQ"))
					type = CorporationRole.AT_HQ;
				else if (rowset.endsWith("AtBase"))
					type = CorporationRole.AT_BASE;
				else if (rowset.endsWith("AtOther"))
					type = CorporationRole.AT_OTHER;
				CorporationRole role = new CorporationRole(type);
				role.setRoleID(Long.parseLong(attrs.getValue("roleID")));
				role.setRoleName(attrs.getValue("roleName"));
				character.addRole(role);
			}
		}
	}

	public CharacterSheetParser() {
		super(CharacterSheetResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		// Created when the result begins; every rule below fills this object.
		digester.addObjectCreate("eveapi/result", EveCharacter.class);
		for (String[] element : ELEMENTS)
			digester.addBeanPropertySetter("eveapi/result/" + element[0], element[1]);
		for (String attribute : ATTRIBUTES) {
			digester.addBeanPropertySetter("eveapi/result/attributes/" + attribute);
			// The path ends with a slash so the child element names can be appended.
			String bonus = "eveapi/result/attributeEnhancers/" + attribute + "Bonus/";
			digester.addBeanPropertySetter(bonus + "augmentatorName", attribute + "EnhancerName");
			digester.addBeanPropertySetter(bonus + "augmentatorValue", attribute + "EnhancerValue");
		}
		// The same instance is bound to both paths so the row branch sees the rowset field set by
		// the rowset branch.
		BaseRule rows = new RowsetRule();
		digester.addRule("eveapi/result/rowset", rows);
		digester.addRule("eveapi/result/rowset/row", rows);
		digester.addRule("eveapi/result", new SetNextRule("setCharacter"));
	}
}
