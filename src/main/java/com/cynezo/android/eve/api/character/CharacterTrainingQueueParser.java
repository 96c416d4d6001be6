/*
 * Turns each row of a training queue reply into a SkillInTraining added to the response through
 * addTraining. For each row, the object is created, the mapped attributes are copied by
 * SetAttributePropertyRule, and then StartRule sets the start time and end points. At the row's
 * end the object is handed on. Rules on one path begin in the order they are added, so the create
 * rule must come first.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.EveAPI;
import com.cynezo.android.eve.api.parser.BaseRule;
import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import java.util.HashMap;

import org.apache.commons.digester.Digester;
import org.xml.sax.Attributes;

public final class CharacterTrainingQueueParser extends EveXMLParser {
	/**
	 * Maps each row attribute to a property; for example, typeID sets trainingID and startSP sets
	 * startSkillPoints. startTime and endSP are absent here because StartRule sets them.
	 */
	private static final HashMap	ATTRIBUTES	= new HashMap();
	static {
		ATTRIBUTES.put("queuePosition", "queuePosition");
		ATTRIBUTES.put("typeID", "trainingID");
		ATTRIBUTES.put("level", "trainingLevel");
		ATTRIBUTES.put("startSP", "startSkillPoints");
		ATTRIBUTES.put("endTime", "trainingEndTime");
	}

	/**
	 * The start time has no text setter and the end points setter takes an int, so both are set
	 * here.
	 */
	static final class StartRule extends BaseRule {
		public final void doBegin(String qName, Attributes attrs) {
			SkillInTraining training = (SkillInTraining) digester.peek();
			// A missing or non-numeric endSP makes parseInt throw, which stops the parse.
			training.setTrainingStartTime(EveAPI.parseDateTime(attrs.getValue("startTime")));
			training.setEndSkillPoints(Integer.parseInt(attrs.getValue("endSP")));
		}
	}

	public CharacterTrainingQueueParser() {
		super(CharacterTrainingQueueResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result/rowset/row", SkillInTraining.class);
		digester.addRule("eveapi/result/rowset/row", new SetAttributePropertyRule(ATTRIBUTES));
		digester.addRule("eveapi/result/rowset/row", new StartRule());
		digester.addRule("eveapi/result/rowset/row", new SetNextRule("addTraining"));
	}
}
