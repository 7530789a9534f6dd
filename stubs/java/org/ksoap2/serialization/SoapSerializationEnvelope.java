/*
 * A small working stand-in for ksoap2's SoapSerializationEnvelope, written from the app's
 * callers (SyncBase): it writes the request SoapObject as the Body and reads the answer
 * element, whose single child's text is the response.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * false: parameters are unqualified elements carrying an xsi:type;
	 * true: parameters are in the request's namespace and carry no xsi:type.
	 */
	public boolean dotNet;

	private SoapObject request;
	private Object response;

	public SoapSerializationEnvelope(int version)
	{
		super(version);
	}

	public void setOutputSoapObject(SoapObject request)
	{
		this.request = request;
	}

	/** The text of the answer element's child, or null when it is nil or missing. */
	public Object getResponse()
	{
		return response;
	}

	@Override
	protected void writeBody(StringBuilder xml)
	{
		xml.append("<n0:").append(request.getName()).append(" xmlns:n0=\"");
		appendEscaped(xml, request.getNamespace());
		xml.append('"');
		if (encodingStyle != null)
		{
			xml.append(" v:encodingStyle=\"");
			appendEscaped(xml, encodingStyle);
			xml.append('"');
		}
		xml.append('>');
		for (int i = 0; i < request.getPropertyCount(); i++)
		{
			PropertyInfo property = request.getPropertyInfo(i);
			String tag = dotNet ? "n0:" + property.name : property.name;
			Object value = property.getValue();
			xml.append('<').append(tag);
			if (value == null)
			{
				xml.append(" i:nil=\"true\"/>");
				continue;
			}
			if (!dotNet)
				xml.append(" i:type=\"d:").append(xsdType(value)).append('"');
			xml.append('>');
			appendEscaped(xml, value.toString());
			xml.append("</").append(tag).append('>');
		}
		xml.append("</n0:").append(request.getName()).append('>');
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		response = null;
		parser.require(XmlPullParser.START_TAG, null, null);
		if (parser.nextTag() == XmlPullParser.START_TAG)
		{
			if ("true".equals(parser.getAttributeValue(XSI, "nil"))
					|| "true".equals(parser.getAttributeValue(XSI, "null")))
				skipElement(parser);
			else
				response = parser.nextText();
		}
	}

	private static String xsdType(Object value)
	{
		if (value instanceof Integer)
			return "int";
		if (value instanceof Long)
			return "long";
		if (value instanceof Boolean)
			return "boolean";
		return "string";
	}
}
