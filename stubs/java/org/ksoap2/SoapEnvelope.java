/*
 * A small working stand-in for ksoap2's SoapEnvelope, written from the app's callers
 * (SyncBase): it frames a SOAP 1.1 request and reads the Envelope/Body of the answer.
 * The body itself is written and read by SoapSerializationEnvelope.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** Only SOAP 1.1 is written, whatever the version. */
	public int version;

	/** Written as the env:encodingStyle attribute of the request element when set. */
	public String encodingStyle;

	public SoapEnvelope(int version)
	{
		this.version = version;
	}

	/** The whole request document, UTF-8 encoded. */
	public byte[] createRequestData() throws IOException
	{
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\">");
		xml.append("<v:Body>");
		writeBody(xml);
		xml.append("</v:Body></v:Envelope>");
		return xml.toString().getBytes("UTF-8");
	}

	/**
	 * Reads an answer document; the parser must process namespaces. A SOAP Fault is thrown
	 * as an IOException.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (ENV.equals(parser.getNamespace()) && "Header".equals(parser.getName()))
		{
			skipElement(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG
				&& ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName()))
		{
			// The library keeps a fault in bodyIn and throws it from getResponse; this stub throws
			// during parse.
			throw readFault(parser);
		}
		parseBody(parser);
	}

	/** Appends the content of the Body element. */
	protected abstract void writeBody(StringBuilder xml);

	/** Reads the content of the Body element; the parser stands on its first tag. */
	protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

	private IOException readFault(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		String faultCode = null;
		String faultString = null;
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			if ("faultcode".equals(parser.getName()))
				faultCode = parser.nextText();
			else if ("faultstring".equals(parser.getName()))
				faultString = parser.nextText();
			else
				skipElement(parser);
		}
		return new IOException("SOAP fault " + faultCode + ": " + faultString);
	}

	protected static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int depth = 1;
		while (depth > 0)
		{
			int event = parser.next();
			if (event == XmlPullParser.START_TAG)
				depth++;
			else if (event == XmlPullParser.END_TAG)
				depth--;
			else if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("Unexpected end of document", parser, null);
		}
	}

	protected static void appendEscaped(StringBuilder xml, String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': xml.append("&amp;"); break;
				case '<': xml.append("&lt;"); break;
				case '>': xml.append("&gt;"); break;
				case '"': xml.append("&quot;"); break;
				default: xml.append(c);
			}
		}
	}
}
