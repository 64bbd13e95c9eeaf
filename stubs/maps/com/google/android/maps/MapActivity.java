// Stand-in for the Google Maps v1 device library (com.google.android.maps), which no registry
// serves: just what the app calls. The Activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
