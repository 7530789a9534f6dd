/*
 * A small working stand-in for ksoap2's HttpTransportSE, written from the app's callers
 * (GeoXHttpTransport, SyncBase): it POSTs a SOAP 1.1 envelope with HttpURLConnection and
 * parses the answer with the platform's XmlPullParser. HTTP errors and SOAP faults are
 * thrown as IOException, unreadable answers as XmlPullParserException.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {

	/** Connect and read timeout in ms when none is given. */
	public static final int DEFAULT_TIMEOUT = 20000;

	protected final String url;
	protected final int timeout;

	public HttpTransportSE(String url)
	{
		this(url, DEFAULT_TIMEOUT);
	}

	public HttpTransportSE(String url, int timeout)
	{
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
	{
		byte[] request = envelope.createRequestData();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream os = connection.getOutputStream();
			os.write(request);
			os.close();

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
			{
				InputStream es = connection.getErrorStream();
				if (es != null)
				{
					// A fault comes with an error status; parse() throws it with its text
					try
					{
						envelope.parse(newParser(es));
					}
					catch (XmlPullParserException e)
					{
					}
					finally
					{
						es.close();
					}
				}
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			InputStream is = connection.getInputStream();
			try
			{
				envelope.parse(newParser(is));
			}
			finally
			{
				is.close();
			}
		}
		finally
		{
			connection.disconnect();
		}
	}

	private static XmlPullParser newParser(InputStream is) throws XmlPullParserException
	{
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(is, null);
		return parser;
	}
}
