// Stand-in for the Google Maps v1 device library (com.google.android.maps), which no registry
// serves: just what the app calls. Something a MapView shows over its map.
package com.google.android.maps;

public abstract class Overlay {
}
