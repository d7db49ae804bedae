/*
 * Stand-in for the Google Maps v1 add-on (a renderer that is not served): it keeps the map's
 * state (centre, zoom, overlays) and draws no tiles.
 */
package com.google.android.maps;

/** A position in microdegrees. */
public class GeoPoint {
    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GeoPoint && ((GeoPoint) other).mLatitudeE6 == mLatitudeE6
                && ((GeoPoint) other).mLongitudeE6 == mLongitudeE6;
    }

    @Override
    public int hashCode() {
        return 31 * mLatitudeE6 + mLongitudeE6;
    }
}
