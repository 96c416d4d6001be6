package com.cynezo.android.eve.api.parser;

import com.cynezo.android.eve.api.EveAPI;
import com.cynezo.android.eve.api.EveParser;
import com.cynezo.android.eve.api.EveResponse;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Digester based parser: the response is the root of the stack, the common currentTime,
 * cachedUntil and error elements are read into it, and subclasses add their rules in init.
 */
public class EveXMLParser implements EveParser {
	private Class	responseClass;

	public EveXMLParser(Class responseClass) {
		this.responseClass = responseClass;
	}

	/**
	 * Adds the rules of the result; the response is on the stack when they fire.
	 */
	protected void init(Digester digester) {
	}

	@Override
	public EveResponse parse(Reader reader) throws IOException {
		final EveResponse resp;
		try {
			// The response class needs a public no-argument constructor. Any failure to create it
			// is rethrown as IOException.
			resp = (EveResponse) responseClass.newInstance();
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		Digester d = new Digester();
		// Pushed first, so it stays at the bottom of the stack and receives the objects that
		// SetNextRule hands down.
		d.push(resp);
		d.addRule("eveapi/currentTime", new Rule() {
			public void body(String ns, String name, String text) {
				resp.setDateTime(EveAPI.parseDateTime(text));
			}
		});
		d.addRule("eveapi/cachedUntil", new Rule() {
			public void body(String ns, String name, String text) {
				resp.setCachedUntil(EveAPI.parseDateTime(text));
			}
		});
		d.addRule("eveapi/error", new Rule() {
			public void begin(String ns, String name, Attributes attrs) {
				// A missing or non-numeric code attribute makes parseInt throw
				// NumberFormatException.
				resp.setErrorCode(Integer.parseInt(attrs.getValue("code")));
			}

			public void body(String ns, String name, String text) {
				resp.setErrorMessage(text.trim());
			}
		});
		init(d);
		try {
			d.parse(reader);
		} catch (SAXException e) {
			// SAX errors leave as IOException carrying only the message.
			throw new IOException(e.getMessage());
		}
		return resp;
	}
}
