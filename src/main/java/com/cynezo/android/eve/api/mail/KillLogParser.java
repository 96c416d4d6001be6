/*
 * Parser tied to KillLogResponse that adds no rules of its own.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.parser.EveXMLParser;

public class KillLogParser extends EveXMLParser {

	public KillLogParser() {
		super(KillLogResponse.class);
	}

}
