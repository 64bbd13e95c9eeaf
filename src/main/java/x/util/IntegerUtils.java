package x.util;

/**
 * Helper Class to interpret int values
 */
public class IntegerUtils {

	/**
	 * The digits of s read as one number, as LongUtils.parseLong reads them: "...:id/answer_3" gives 3.
	 */
	public static int parseInt(String s) {
		return (int) LongUtils.parseLong(s);
	}
}
