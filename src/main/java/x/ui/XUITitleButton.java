/*
 * Makes an image-only title bar button: the given image, background removed with resource 0, and
 * the given click listener.
 */
package x.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

/**
 * An image button for an XUITitleBar.
 */
public class XUITitleButton extends ImageButton {

	public XUITitleButton(Context context, int drawable, View.OnClickListener listener) {
		super(context);
		setImageResource(drawable);
		setBackgroundResource(0);
		setOnClickListener(listener);
	}
}
