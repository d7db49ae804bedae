/*
 * Shows every positioned item on one map. The map is centred on the average latitude and longitude
 * of the item table at zoom 10. A marker is then added for each row whose latitude is not NULL,
 * all on a single ItemMapItemizedOverlay, titled with the row's name and carrying its id column as
 * the snippet. It reuses the single-item map layout and the same overlay class, so tapping a
 * marker opens that class's dialog.
 */
package com.galviza.android;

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

public class MappingActivity extends MapActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_map_activity);

        //get mapview
        MapView mapView = (MapView) findViewById(R.id.item_map);
        mapView.setBuiltInZoomControls(true);
        mapView.getController().setZoom(10);

        //set up overlay for mapping all items
        List<Overlay> mapOverlays = mapView.getOverlays();
        Drawable drawable = getResources().getDrawable(R.drawable.blue_dot);
        ItemMapItemizedOverlay itemizedOverlay = new ItemMapItemizedOverlay(drawable, this);

        ChannelDatabase dbOpenHelper = new ChannelDatabase(this);
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

        //Center the map
        Cursor c = db.rawQuery("SELECT AVG(latitude), AVG(longitude) FROM item", null);
        if(c.moveToFirst()) {
            // Example: items at latitudes 10 and 20 average 15, which becomes 15000000
            // microdegrees.
            int latitude  = (int)(c.getFloat(0) * 1E6F);
            int longitude = (int)(c.getFloat(1) * 1E6F);
            mapView.getController().setCenter(new GeoPoint(latitude, longitude));
        }
        c.close();

        //retrieve all item names and positions representing markers 
        String queryString = "SELECT * FROM item WHERE latitude IS NOT NULL";
        c = db.rawQuery(queryString, null);
        if(c.moveToFirst()) {
            do{
                String name = c.getString(c.getColumnIndex("name"));
                // The snippet holds the "id" column, which is a different column from the _id that
                // ItemMapActivity looks up.
                String id = c.getString(c.getColumnIndex("id"));
                int latitude  = (int)(c.getFloat(c.getColumnIndex("latitude")) * 1E6F);
                int longitude = (int)(c.getFloat(c.getColumnIndex("longitude")) * 1E6F);
                GeoPoint gp = new GeoPoint(latitude, longitude);
                OverlayItem overlayItem = new OverlayItem(gp, name, id);
                // addOverlay calls populate each time, so the overlay is repopulated once per row.
                itemizedOverlay.addOverlay(overlayItem);
            }while(c.moveToNext());
        }
        c.close();

        //add item-specific overlay to map
        mapOverlays.add(itemizedOverlay);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
}
