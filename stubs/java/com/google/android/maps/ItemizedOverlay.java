/*
 * Stand-in for the Google Maps v1 add-on (a renderer that is not served): it keeps the map's
 * state (centre, zoom, overlays) and draws no tiles.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        // No renderer: the marker is never drawn.
    }

    /** Sets the marker's bounds so that its bottom centre stands on the point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    /** Reads the items again through size() and createItem(). */
    protected final void populate() {
        mItems.clear();
        for (int i = 0; i < size(); i++) {
            mItems.add(createItem(i));
        }
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    public Item getItem(int position) {
        return mItems.get(position);
    }

    /** Finds the marker standing on the point and hands its index to onTap(int). */
    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getPoint().equals(point)) {
                return onTap(i);
            }
        }
        return false;
    }

    protected boolean onTap(int index) {
        return false;
    }
}
