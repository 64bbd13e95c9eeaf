package x.lib;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures in pixels, and scaling from the 480 x 800 design the layouts were drawn for.
 */
public class Dimension {

	private static final float DESIGN_WIDTH = 480f;
	private static final float DESIGN_HEIGHT = 800f;

	private final DisplayMetrics mMetrics;

	public Dimension(Context context) {
		mMetrics = context.getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return mMetrics.widthPixels;
	}

	public int getScreenHeight() {
		return mMetrics.heightPixels;
	}

	public float getScreenDensity() {
		return mMetrics.density;
	}

	/**
	 * Density-independent pixels to pixels, e.g. 160 dp at density 2.0 gives 320.
	 */
	public int densityPixel(int dp) {
		return Math.round(dp * mMetrics.density);
	}

	/**
	 * A design x position scaled to the screen, e.g. 240 on a 720 pixel wide screen gives 360.
	 */
	public float getWidthFromRatio(float x) {
		return x * getScreenWidth() / DESIGN_WIDTH;
	}

	public float getHeightFromRatio(float y) {
		return y * getScreenHeight() / DESIGN_HEIGHT;
	}
}
