package geox.geoindex.utils;

import org.ksoap2.transport.HttpTransportSE;

/**
 * SOAP transport to the sync server: HttpTransportSE with the app's own default timeout.
 * call(soapAction, envelope) throws IOException (HTTP errors, SOAP faults, socket timeouts
 * and refused connections) and XmlPullParserException (an answer that cannot be read).
 */
public class GeoXHttpTransport extends HttpTransportSE {

	/** Connect and read timeout in ms; long enough for the big sync answers. */
	public static final int DEFAULT_TIMEOUT = 60000;

	public GeoXHttpTransport(String url)
	{
		// One minute. An answer slower than this makes call throw an IOException for the socket
		// timeout.
		super(url, DEFAULT_TIMEOUT);
	}

	public GeoXHttpTransport(String url, int timeout)
	{
		// Same as above, but the timeout in milliseconds comes from the caller.
		super(url, timeout);
	}
}
