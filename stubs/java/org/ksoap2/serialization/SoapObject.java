/*
 * A small working stand-in for ksoap2's SoapObject, written from the app's callers
 * (SyncBase.getRequest): the request element of a call and its parameters in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo)
	{
		properties.add(propertyInfo);
		return this;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public String getName()
	{
		return name;
	}

	public int getPropertyCount()
	{
		return properties.size();
	}

	public PropertyInfo getPropertyInfo(int index)
	{
		return properties.get(index);
	}
}
