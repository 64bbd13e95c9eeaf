package x.util;

import android.graphics.Bitmap;

public class BitmapUtils {

	/**
	 * Scales to the given width keeping the aspect ratio: 200 x 100 to width 400 gives 400 x 200.
	 */
	public static Bitmap resizeToWidth(Bitmap bitmap, int width) {
		int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
