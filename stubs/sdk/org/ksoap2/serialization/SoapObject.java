// Stand-in for ksoap2's SoapObject: an XML element by namespace and name with its child elements as properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no getProperty or getPropertyCount, unlike ksoap2's SoapObject; this package reads the lists
 * directly.
 */
public class SoapObject {

	protected String namespace;
	protected String name;

	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a child element; children keep the order they are added in. */
	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyNames.size(); i++) {
			text.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return text.append('}').toString();
	}
}
