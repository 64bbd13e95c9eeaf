package x.util;

/**
 * Helper Class to interpret long values and strings
 */
public class LongUtils {
	
	public static long parseLong(String s) {
		// Every non-digit, minus included, is dropped: "-1,234" gives 1234.
		s = s.replaceAll("[^0-9]+", "");
		long l = 0;
		// Empty or overflowing digit strings leave 0.
		try {
			l =  Long.parseLong(s);
		} catch (Exception e) {}
		return l;
	}
	
	public static String addCommas(long intVal) {
		String finalString = "";
		String intStr = intVal+"";
		int strCount = intStr.length();
		int index = strCount-1;
		int pointerCount = 0;
		while (index>=0) {
			// no separator between a leading minus sign and the digits
			if (pointerCount>0 && pointerCount%3==0 && intStr.charAt(index) != '-') {
				finalString = ","+finalString;
			}
			// Builds right to left: 1234567 gives "1,234,567".
			finalString = intStr.charAt(index)+finalString;
			index--;
			pointerCount++;
		}
		return finalString;
	}

}
