/*
 * Stand-in for the Google Maps v1 add-on (a renderer that is not served): it keeps the map's
 * state (centre, zoom, overlays) and draws no tiles.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
