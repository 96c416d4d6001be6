package com.cynezo.android.eve.api.parser;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Copies the listed attributes of an element onto the object on top of the stack; a setter taking
 * a String is preferred, other setters get the value converted.
 */
public class SetAttributePropertyRule extends Rule {
	private Map	properties;

	public SetAttributePropertyRule(String[] attributeNames) {
		properties = new HashMap();
		for (String name : attributeNames)
			properties.put(name, name);
	}

	public SetAttributePropertyRule(Map attrToProperty) {
		// The map is kept as given, not copied.
		properties = attrToProperty;
	}

	@Override
	public void begin(String namespace, String name, Attributes attrs) throws Exception {
		Object top = digester.peek();
		for (int i = 0; i < attrs.getLength(); i++) {
			String attr = attrs.getLocalName(i);
			// Without namespace processing the local name can be empty, so the qualified name is
			// used.
			if ("".equals(attr))
				attr = attrs.getQName(i);
			String property = (String) properties.get(attr);
			if (property == null)
				continue;
			String value = attrs.getValue(i);
			// Example: property trainingID gives setTrainingID.
			String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
			Method m = null;
			try {
				// getMethod finds only public setters.
				m = top.getClass().getMethod(setter, String.class);
			} catch (NoSuchMethodException e) {
			}
			if (m != null)
				m.invoke(top, value);
			else
				BeanUtils.setProperty(top, property, value);
		}
	}
}
