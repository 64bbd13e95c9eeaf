// Stand-in for the Google Maps v1 device library (com.google.android.maps), which no registry
// serves: just what the app calls. Keeps the zoom level and centre the app asks for.
package com.google.android.maps;

public class MapController {

	/** Zoom 1 shows the whole world, 360 degrees wide; each level halves that, up to 21. */
	private static final int MAX_ZOOM = 21;

	int zoom = 1;
	GeoPoint center = new GeoPoint(0, 0);

	public int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		return zoom;
	}

	/**
	 * The closest zoom whose view still spans both the latitude and the longitude span, in
	 * microdegrees.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int level = 1;
		while (level < MAX_ZOOM && (360000000 >> level) >= Math.max(latSpanE6, lonSpanE6)) {
			level++;
		}
		zoom = level;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
