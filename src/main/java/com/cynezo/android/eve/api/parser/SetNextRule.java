package com.cynezo.android.eve.api.parser;

/**
 * Hands the object on top of the stack to the named method of the object below it.
 */
public class SetNextRule extends org.apache.commons.digester.SetNextRule {

	/**
	 * Adds nothing to the Digester rule; the method is called when the element ends.
	 */
	public SetNextRule(String methodName) {
		super(methodName);
	}
}
