// Stand-in for the Google Maps v1 device library (com.google.android.maps), which no registry
// serves: just what the app calls. A position in microdegrees.
package com.google.android.maps;

public class GeoPoint {

	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}
}
