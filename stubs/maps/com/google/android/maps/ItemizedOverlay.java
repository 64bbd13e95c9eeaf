// Stand-in for the Google Maps v1 device library (com.google.android.maps), which no registry
// serves: just what the app calls. An overlay of marked items, each to be shown with the marker
// (this stand-in draws nothing); a tap on an item reaches onTap with its index.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int index);

	public abstract int size();

	/**
	 * Reads the items from createItem, once size() tells how many there are.
	 */
	protected final void populate() {
		mItems.clear();
		for (int index = 0; index < size(); index++) {
			mItems.add(createItem(index));
		}
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}
}
