package com.cynezo.android.eve.api.parser;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Rule whose subclasses only handle the start of an element.
 */
public abstract class BaseRule extends Rule {

	@Override
	public final void begin(String namespace, String name, Attributes attrs) throws Exception {
		// Drops the namespace, so subclasses see only the element name and attributes.
		doBegin(name, attrs);
	}

	public void doBegin(String qName, Attributes attrs) throws Exception {
	}
}
