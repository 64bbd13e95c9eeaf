/*
 * Writes debug text to Android's log at debug level, under tag "x".
 */
package x.lib;

import android.util.Log;

public class Debug {

	public static void out(String message) {
		Log.d("x", message);
	}
}
