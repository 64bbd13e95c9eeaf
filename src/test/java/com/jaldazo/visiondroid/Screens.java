package com.jaldazo.visiondroid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Finds what a user sees on a screen, as a user would: by its text.
 */
public class Screens {

	/** The first view under root, depth first, whose text is the given text; null when none. */
	public static TextView withText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int index = 0; index < group.getChildCount(); index++) {
				TextView found = withText(group.getChildAt(index), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void click(View root, String text) {
		TextView view = withText(root, text);
		if (view == null) {
			throw new AssertionError("nothing shows \"" + text + "\"");
		}
		view.performClick();
	}
}
