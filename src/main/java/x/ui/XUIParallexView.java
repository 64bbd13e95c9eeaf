package x.ui;

import android.content.Context;
import android.widget.AbsoluteLayout;

/**
 * A panel of an XUIParallexScrollView. Each child sits at its LayoutParams x and y, and moves by
 * its scroll_speed as the panel scrolls.
 */
@SuppressWarnings("deprecation")
public class XUIParallexView extends AbsoluteLayout {

	public static final int FORWARD = 1;
	public static final int BACKWARD = 2;

	public XUIParallexView(Context context) {
		super(context);
	}

	/**
	 * Lays each child at its offset from where its LayoutParams put it.
	 */
	void scrollChildren(int scrolled) {
		for (int index = 0; index < getChildCount(); index++) {
			if (getChildAt(index).getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) getChildAt(index).getLayoutParams();
				float offset = scrolled * params.scroll_speed;
				getChildAt(index).setTranslationY(params.scroll_direction == BACKWARD ? -offset : offset);
			}
		}
	}

	public static class LayoutParams extends AbsoluteLayout.LayoutParams {

		/** How far the child moves for each pixel scrolled: 0 keeps it fixed on its panel. */
		public float scroll_speed;
		/** FORWARD moves the child with the scroll, BACKWARD against it. */
		public int scroll_direction = FORWARD;

		public LayoutParams(int width, int height, int x, int y) {
			super(width, height, x, y);
		}
	}
}
