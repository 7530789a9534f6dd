package geox.geoindex.utils;

/**
 * Base64 helpers in the forms the sync code uses; the work is done by android.util.Base64.
 */
public class Base64 {

	/** Standard Base64 on one line, no line breaks. */
	public static char[] encode(byte[] data)
	{
		// Without NO_WRAP, android.util.Base64 would break the output every 76 characters and end
		// it with a newline.
		return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP)).toCharArray();
	}

	/** Decodes Base64 text; spaces, tabs, CR and LF between the characters are skipped. */
	public static byte[] decodeLines(String text)
	{
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}

	/** Base64 of the string's bytes in the platform charset. */
	public static String encodeString(String text)
	{
		return new String(encode(text.getBytes()));
	}
}
