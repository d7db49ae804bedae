/*
 * Stand-in for the Google Maps v1 add-on (a renderer that is not served): it keeps the map's
 * state (centre, zoom, overlays) and draws no tiles.
 */
package com.google.android.maps;

public class MapController {
    GeoPoint mCenter;
    int mZoom = 1;

    public void setCenter(GeoPoint point) {
        mCenter = point;
    }

    public int setZoom(int zoomLevel) {
        mZoom = Math.max(1, Math.min(21, zoomLevel));
        return mZoom;
    }
}
