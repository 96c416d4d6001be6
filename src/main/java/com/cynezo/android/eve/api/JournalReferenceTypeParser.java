/*
 * Parses the reference type list into a JournalReferenceTypeResponse: each
 * eveapi/result/rowset/row element triggers AddRefRule. That rule reads refTypeID and refTypeName
 * and adds them to the response on top of the digester stack.
 */
package com.cynezo.android.eve.api;

import com.cynezo.android.eve.api.parser.BaseRule;
import com.cynezo.android.eve.api.parser.EveXMLParser;

import org.apache.commons.digester.Digester;
import org.xml.sax.Attributes;

public class JournalReferenceTypeParser extends EveXMLParser {
	static final class AddRefRule extends BaseRule {
		/**
		 * Long.parseLong throws NumberFormatException when refTypeID is missing or not numeric.
		 */
		public final void doBegin(String qName, Attributes attrs) {
			JournalReferenceTypeResponse resp = (JournalReferenceTypeResponse) digester.peek();
			long refID = Long.parseLong(attrs.getValue("refTypeID"));
			String name = attrs.getValue("refTypeName");
			resp.addReference(Long.valueOf(refID), name);
		}
	}

	public JournalReferenceTypeParser() {
		super(JournalReferenceTypeResponse.class);
	}

	protected void init(Digester d) {
		d.addRule("eveapi/result/rowset/row", new AddRefRule());
	}
}
