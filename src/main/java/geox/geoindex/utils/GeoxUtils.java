package geox.geoindex.utils;

import android.content.Context;
import android.graphics.Point;

import geox.geoindex.R;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GeoxUtils {
    /**
     * SimpleDateFormat is not thread-safe, and these shared instances are used without
     * synchronisation.
     */
    public static	DateFormat	iso8601Format;
    public static	DateFormat	iso8601FormatGMT;
    static {
		iso8601Format   	=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
		iso8601FormatGMT	=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
		// Parses stored values as GMT, while iso8601Format uses the device time zone.
		iso8601FormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	private	Context	context	=null;
	
    public GeoxUtils(Context	context)	{
    	this.context	=context;
    }


    public String	getFormattedDateLongFormat(String iso8601Date) {
        String	formatedDate;

        formatedDate	=iso8601Date;
        try {
        	DateFormat formater;

        	//	we create a date format according to the default date format of the app
        	formater	=new SimpleDateFormat(context.getString(R.string.dateformat));
            formatedDate   	=formater.format(iso8601Format.parse(iso8601Date));
        } catch (Exception e) {
        	//	if any problem occurs, just return the same date as passed to method
        }

        return formatedDate;
    }

    public String	getFormattedDateShortFormat(String iso8601Date) {
        String	formatedDate;

        if (iso8601Date	==null || iso8601Date.length()==0) {
        	//	no date passed, return empty string
        	formatedDate	="";
        }
        else {
        	try {
        		// Converts a GMT timestamp to local time in the same pattern, e.g. "2000-01-01
        		// 12:00:00" GMT becomes "2000-01-01 13:00:00" in a zone one hour ahead.
        		formatedDate   	=iso8601Format.format(iso8601FormatGMT.parse(iso8601Date));
        	} catch (Exception e) {
        		//	if any problem occurs, just return the same date as passed to method
        		formatedDate	=iso8601Date;
        	}
        }

        return formatedDate;
    }

    public String	formatDate(Date iso8601Date) {
        String	formatedDate	="???";

       	try {
        	// This built format is discarded; the result always uses iso8601Format.
        	new SimpleDateFormat(context.getString(R.string.dateformat_short));
            formatedDate   	=iso8601Format.format(iso8601Date);
        } catch (Exception e) {
        	//	if any problem occurs, "???" is returned
        }

        return formatedDate;
    }

    /**
     * Distance is truncated toward zero: points (0,0) and (1,1) give 1.
     */
    public static int differenceToPoint(Point p1, Point p2) {
		// Pytagoras - a^2+b^2=c^2
		return (int) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2)); 
	}

	/**
	 * Consumes the passed iterator fully and returns its elements in reverse order.
	 */
	public	Iterator<String>	inverseIterator(Iterator<String> iterator) {
		Vector<String> v =new Vector<String>();

		while (iterator.hasNext())
			v.add(0,iterator.next());
		return v.iterator();
	}

	/*
	 * Converts bytes to a Hex-String, two hex digits per byte. Helper method for SHA1 method.
	 */
	private static String convertToHex(byte[] data) { 
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < data.length; i++) { 
	        int halfbyte = (data[i] >>> 4) & 0x0F;
	        int two_halfs = 0;
	        do { 
	            if ((0 <= halfbyte) && (halfbyte <= 9)) 
	                buf.append((char) ('0' + halfbyte));
	            else 
	                buf.append((char) ('a' + (halfbyte - 10)));
	            halfbyte = data[i] & 0x0F;
	        } while(++two_halfs < 2);
	    } 
	    return buf.toString();
	} 

	public static String SHA1(String text) { 
	    MessageDigest md;
	    String sha1 = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
		    md.update(text.getBytes());
		    byte[] sha1hash = md.digest();
		    sha1 = convertToHex(sha1hash);
		} catch (NoSuchAlgorithmException e) {}
	    return sha1;
	}

	public static byte[] intToByteArray(Integer value) { 
        if (value!=null) {
        	byte[] bs;
        	
        	bs	=new byte[4];
        	for( int i = 0; i < bs.length; ++i ) { 
        		int offset = ( bs.length - 1 - i) * 8; 
        		// Big-endian: 258 becomes {0,0,1,2}.
        		bs[i] = (byte) (( value >>> offset ) & 0xFF); 
	        } 
	        return bs; 
        }
        return null;
    } 

	public	String getExpandedString(String	input) {

		Pattern pattern = Pattern.compile("\\<(.*?)\\>");
		Matcher m = pattern.matcher(input);	
		while (m.find()){
			// Unknown keys leave the name without the brackets.
			input	=input.replace(m.group(0),findString(m.group(1)));
		}
		return input;
	}

	public	String removeAttributes(String	input) {

		Pattern pattern = Pattern.compile("\\<(.*?)\\>");
		Matcher m = pattern.matcher(input);	
		while (m.find()){
			input	=input.replaceAll(m.group(0),m.group(1));
		}
		return input;
	}

	public	static Integer[]	getRegularSpaceIndices(String input, String regex) {
		List<Integer> indices = new ArrayList<Integer>();

		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(input);	
		while (m.find()) {
			indices.add(m.start());
		}
		return indices.toArray(new Integer[0]);
	}

	public	static Integer[]	getSpaceIndices(String s, String c) {
		int pos = s.indexOf(c, 0);
		List<Integer> indices = new ArrayList<Integer>();

		while (pos != -1) {
			indices.add(pos);
			// Searching from pos+1 lets overlapping occurrences be found: "aaa" with "aa" gives
			// {0,1}.
			pos = s.indexOf(c, pos+1);
		}
		return indices.toArray(new Integer[0]);
	}

	public	String findString(String res) {	
		try {
			// Looks up a string resource by name at run time; getIdentifier returns 0 for unknown
			// names, and getString then throws, so the name itself is returned.
			res	=context.getString(context.getResources().getIdentifier("geox.geoindex:string/" + res, null, null));
		}
		catch (Exception e) {
			//	Unknown String...do nothing => just return string itself
		}
		return	res;	
	}

	
	/**
	 * 
	 * @param str String, any String you want to repeat
	 * @param times int, how often should str be repeated
	 * @return String
	 */
	public static String	repeatString(String	str,	int	times)	{
		// A char array starts as zeros, so each of the times NULs is replaced: ("ab",3) gives
		// "ababab". Negative times throws.
		return new String(new char[times]).replace("\0", str);
	}

	public	static	Integer getIntOrNull(Object	o) {
		if (o==null)
			return	null;
		if (o instanceof	String)
			return	getIntOrNull((String)o);
		return	null;
	}
	
	/**
	 * 
	 * @param str
	 * @return	null, if str is null or has no length
	 */
	public	static	Integer getIntOrNull(String str) {
		if (str==null)
			return	null;
		if (str.length()>0)
			return	new Integer(Integer.parseInt(str));
		else
			return	null;
	}
	
	public static int	toInt(String what,	int 	defaultValue) {
		try {
			return	Integer.parseInt(what);
		}
		catch (Exception e) {
			return defaultValue;
		}			
	}

	public static long	toLong(String what,	long 	defaultValue) {
		try {
			return	Long.parseLong(what);
		}
		catch (Exception e) {
			return	defaultValue;
		}			
	}
	

	/**
	 * 
	 * returns "" instead of null for problems of String#trim(){
	 * null.trim()->NullPointerException
	 * 
	 * 
	 * @return	trimmed string or "" if string == null
	 */
	public	static	String	trim(String	str) {
		return str==null ? "" : str.trim();
	}
	
	
    public static Document stringToDom(String xmlSource) throws ParserConfigurationException, SAXException, IOException {
    	DocumentBuilderFactory factory;
    	DocumentBuilder		   builder;
    	StringReader		   reader;
    	InputSource			   inputSource;
    	Document			   doc;
    	
    	factory		    =DocumentBuilderFactory.newInstance();
    	//	do not resolve external entities
    	try {
    		// Turning off external entities stops the parser from reading files or URLs named in
    		// the XML.
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	} catch (ParserConfigurationException e) {
    		//	feature not supported by this parser
    	}
    	builder     =factory.newDocumentBuilder();
    	reader      =new StringReader(xmlSource);
    	inputSource =new InputSource(reader);
    	doc      	=builder.parse(inputSource);
    	// Not reached when parse throws, but a StringReader holds no system resource.
    	reader.close();

    	return	doc;
    }
    
    /**
     * Recursive delete of all files and sub folders. Files that can't be deleted are skipped.
     * @param folder
     */
    public	static	void	deleteFolder(File	folder) {
    	//	check files in folder
    	File[] files	=folder.listFiles();
    	if (files!=null) { //null if folder is not a directory or can't be read
    		for(File f: files) {
    			if(f.isDirectory()) {
    				// Recurses into sub folders first, because a folder only deletes once empty.
    				deleteFolder(f);
    			} else {
    				f.delete();
    			}
    		}
    	}
    	//delete empty folder
    	folder.delete();
	}
    
    public	static boolean	isNullOrEmpty(String	str) {
		// Only tests for null or empty; "abc" returns false.
		return	str	==null ||  str.length()<=0;	
    }
    
}
