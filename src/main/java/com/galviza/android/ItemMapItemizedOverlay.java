/*
 * Marker overlay that keeps its OverlayItems in its own list. The list is served to
 * ItemizedOverlay through size and createItem, and addOverlay calls populate after every add so
 * the base class re-reads the list. A tap opens a dialog titled with the item's title, offering
 * Details, Directions and Cancel. Details finishes the hosting activity, and Directions opens a
 * maps URL for the item's point with ACTION_VIEW. Tap handling uses the context given to the
 * two-argument constructor, which must be an Activity for Details to work.
 */
package com.galviza.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class ItemMapItemizedOverlay extends ItemizedOverlay<OverlayItem> {

    private ArrayList<OverlayItem> mOverlayItems = new ArrayList<OverlayItem>();

    //---needed to show the alert dialog---
    private Context mContext;

    public ItemMapItemizedOverlay(Drawable marker) {
        // boundCenterBottom places the marker so that its bottom centre sits on the geographic
        // point, like a pin tip.
        super(boundCenterBottom(marker)); 
    }

    public ItemMapItemizedOverlay(Drawable marker, Context context) {
        super(boundCenterBottom(marker));
        mContext = context;
    }

    public void addOverlay(OverlayItem overlay) {
        getOverlayItems().add(overlay);
        // populate calls size and createItem for every index, so it must follow each change to the
        // list.
        populate();
    }

    protected OverlayItem createItem(int i) {
        return getOverlayItems().get(i);
    }

    public Context getContext() {
        return mContext;
    }

    public ArrayList<OverlayItem> getOverlayItems() {
        return mOverlayItems;
    }

    //show alert when an item is tapped
    protected boolean onTap(int index) {
        // The index refers to the same list that createItem serves, in the order the items were
        // added.
        final OverlayItem item = getOverlayItems().get(index);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(item.getTitle());
        dialog.setPositiveButton("Details", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Close the current activity to return to the original.
                    ((Activity)getContext()).finish();
                }
            });
        dialog.setNeutralButton("Directions", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reverses the microdegree scaling: 51507400 becomes 51.5074.
                    float lat = item.getPoint().getLatitudeE6() / 1000000F;
                    float lon = item.getPoint().getLongitudeE6() / 1000000F;
                    // Float concatenation uses Float.toString, which always writes a dot, so the
                    // coordinates stay parseable in any locale.
                    String uriString = "http://maps.google.com/maps?daddr=" + lat + "," + lon;
                    Uri uri = Uri.parse(uriString);
                    Intent navigation = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(navigation);
                }
            });
        // A null listener only dismisses the dialog.
        dialog.setNegativeButton("Cancel", null);
        dialog.show();
        // Returning true consumes the tap, so it is not passed on to other overlays.
        return true;
    }

    /**
     * Must report the list's length so that populate asks createItem only for valid indexes.
     */
    public int size() {
        return getOverlayItems().size();
    }
}
