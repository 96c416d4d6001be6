/*
 * Turns each eveapi/result/rowset/row element of a member tracking reply into a CorpMember. The
 * superclass is given MemberTrackingResponse as its result type. The static map tells
 * SetAttributePropertyRule which row attributes go to which CorpMember properties. init registers
 * three rules on the same row path: create the member, fill it from the attributes, then pass it
 * to addCorpMember on the object beneath it on the Digester stack.
 */
package com.cynezo.android.eve.api.corporation;

import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import java.util.HashMap;

import org.apache.commons.digester.Digester;

public final class MemberTrackingParser extends EveXMLParser {
	/**
	 * This map is shared by every parser instance and is filled once by the static block. Each
	 * attribute name maps to an identical property name.
	 */
	private static final HashMap properties = new HashMap();
	static {
		properties.put("characterID", "characterID");
		properties.put("name", "name");
		properties.put("startDateTime", "startDateTime");
		properties.put("baseID", "baseID");
		properties.put("base", "base");
		properties.put("title", "title");
		properties.put("logonDateTime", "logonDateTime");
		properties.put("logoffDateTime", "logoffDateTime");
		properties.put("locationID", "locationID");
		properties.put("location", "location");
		properties.put("shipTypeID", "shipTypeID");
		properties.put("shipType", "shipType");
		properties.put("roles", "roles");
		properties.put("grantableRoles", "grantableRoles");
	}

	public MemberTrackingParser() {
		super(MemberTrackingResponse.class);
	}

	/**
	 * The object-create rule must be registered first, so the new CorpMember is on the stack
	 * before the property rule and the SetNextRule act on it.
	 */
	protected final void init(Digester digester) {
		digester.addObjectCreate("eveapi/result/rowset/row", CorpMember.class);
		digester.addRule("eveapi/result/rowset/row", new SetAttributePropertyRule(properties));
		digester.addRule("eveapi/result/rowset/row", new SetNextRule("addCorpMember"));
	}
}
