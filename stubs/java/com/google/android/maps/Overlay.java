/*
 * Stand-in for the Google Maps v1 add-on (a renderer that is not served): it keeps the map's
 * state (centre, zoom, overlays) and draws no tiles.
 */
package com.google.android.maps;

public abstract class Overlay {
    /** A tap on the map at the point; true when this overlay handled it. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
