/*
 * A small working stand-in for ksoap2's PropertyInfo, written from the app's callers
 * (SyncBase.getRequest): a named request parameter and its value.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Class<?> STRING_CLASS = String.class;

	public String name;

	private Object type = STRING_CLASS;
	private Object value;

	/** Kept for the caller; the xsi:type written comes from the value's class. */
	public void setType(Object type)
	{
		this.type = type;
	}

	public Object getType()
	{
		return type;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}
}
