/*
 * Shows a single item on a map. It takes the item id from the "id" intent extra and reads that row
 * from the item table through ChannelDatabase. The map is centred on the row's coordinates at zoom
 * 15 and gets one marker, added through ItemMapItemizedOverlay, with the item's name as title and
 * teaser as snippet. If no row matches, the map shows without a marker at its default centre.
 */
package com.galviza.android;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class ItemMapActivity extends MapActivity {

    /**
     * Extra key under which callers pass the item's _id as a string.
     */
    public static final String EXTRA_ITEM = "id";

    @Override
    protected boolean isRouteDisplayed() {
        // Required by MapActivity; no route is drawn.
        return false;
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_map_activity);
        
        Intent intent = getIntent();
        String id = intent.getStringExtra(EXTRA_ITEM);
        
        //get mapview
        MapView mapView = (MapView) findViewById(R.id.item_map);
        mapView.setBuiltInZoomControls(true);
        mapView.getController().setZoom(15);
        
        //set up overlay for mapping item
        List<Overlay> mapOverlays = mapView.getOverlays();
        Drawable drawable = getResources().getDrawable(R.drawable.blue_dot);
        ItemMapItemizedOverlay itemizedOverlay = new ItemMapItemizedOverlay(drawable, this);
        
        ChannelDatabase dbOpenHelper = new ChannelDatabase(this);
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if(db != null) {
            String queryString = "SELECT * FROM item WHERE _id = ?";
            String[] args = { id };
            // The id is bound as a query parameter rather than concatenated into the SQL.
            Cursor c = db.rawQuery(queryString, args);
            if(c.moveToFirst()) {
                String name  = c.getString(c.getColumnIndex("name"));
                String teaser = c.getString(c.getColumnIndex("teaser"));
                // Coordinates are read as floats, so only about seven significant digits survive.
                float lat = c.getFloat(c.getColumnIndex("latitude"));
                float lon = c.getFloat(c.getColumnIndex("longitude"));

                //make a GeoPoint
                int latitude  = (int)(lat * 1000000F);
                // Degrees become the integer microdegrees GeoPoint expects, truncated toward zero:
                // 51.5074 becomes about 51507400.
                int longitude = (int)(lon * 1000000F);
                GeoPoint point = new GeoPoint(latitude, longitude);

                //make an overlay item
                OverlayItem overlayItem = new OverlayItem(point, name, teaser);

                //Center the map
                mapView.getController().setCenter(point);
                 
                //add overlay to overlay for item
                itemizedOverlay.addOverlay(overlayItem);
                
                //add item-specific overlay to map
                mapOverlays.add(itemizedOverlay);
            }
            // Only the cursor is closed here; the database stays open.
            c.close();
        }
    }
}
