/*
 * Stand-in for the Google Maps v1 add-on (a renderer that is not served): it keeps the map's
 * state (centre, zoom, overlays) and draws no tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final MapController mController = new MapController();
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBuiltInZoomControls(boolean on) {
        // No renderer: there are no zoom controls to show.
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public GeoPoint getMapCenter() {
        return mController.mCenter;
    }

    public int getZoomLevel() {
        return mController.mZoom;
    }

    /**
     * A tap on the map at a point: offered to the overlays, topmost first, until one takes it.
     */
    public boolean tap(GeoPoint point) {
        for (int i = mOverlays.size() - 1; i >= 0; i--) {
            if (mOverlays.get(i).onTap(point, this)) {
                return true;
            }
        }
        return false;
    }
}
