/*
 * Static helpers that pack ints and strings into byte arrays and back, plus a random list-index
 * picker.
 */
package procedure;

import java.util.ArrayList;
import java.util.Random;

public class CustomFunctions {

	/**
	 * Returns a random index in [0, size) only for selectionType 1 with a non-empty list, e.g.
	 * size 5 gives 0 to 4; in every other case it returns -1.
	 */
	public int SelectPerson(ArrayList<Object> items, int selectionType) {

		int nextPerson = -1;
		Random randomGenerator = new Random();

		switch (selectionType) {
		case 1:
			if (items != null && items.size() > 0) {
				nextPerson = randomGenerator.nextInt(items.size());
			}
			break;
		default:
			break;
		}
		return nextPerson;
	}



	/**
	 * Convert integer to 4 byte array.
	 */
	public static byte[] intToByteArray(String key, Integer value) {
		if(value != null){
			byte b[] = new byte[4];
			for(int i = 0; i < b.length; i++) {
				// Big-endian order, so 258 becomes {0,0,1,2}.
				int offset = (b.length - 1 - i) * 8;
				b[i] = (byte) ((value >>> offset) & 0xFF);
			}
			return b;
		}else{
			return null;
		}
	}
 
	public static byte[] stringToByteArray(String key, String value){
		// Uses the platform default charset, as byteArrayToString does, so a round trip needs the
		// same default on both ends.
		if(value != null)
			return value.getBytes();
		else
			return null;
	}
	
	public static String byteArrayToString(String key, byte[] b){
		if(b==null)
			return null;
		
		return new String(b);
	}
	
	public static Integer byteArrayToInt(String key, byte[] b){
		if(b==null)
			return null;
		
		// Arrays shorter than 4 bytes throw ArrayIndexOutOfBoundsException.
		return byteArrayToInt(b, 0);
	}
	
	/**
	 * Convert integer in ByteArray form to integer.
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		int value = 0;
		for(int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			// Masking stops sign extension, so byte 0xFF adds 255, not -1; {0,0,1,2} gives 258.
			value += (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}
}
