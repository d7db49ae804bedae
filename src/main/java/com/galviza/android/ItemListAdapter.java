/*
 * Binds rows of an item cursor to list rows, one row layout per item. Each row gets a thumbnail
 * fetched with Volley's ImageLoader, a name and a teaser that are hidden when empty, and a third
 * text view that joins the distance from the activity's current location and a localized date. The
 * constructor sets up a single static RequestQueue for the process, and each adapter gets its own
 * ImageLoader and bitmap cache on top of it. bindView needs the context to be a BaseActivity. It
 * also needs the cursor to have name, teaser, thumbnail_url, latitude and longitude columns, while
 * the date column is optional.
 */
package com.galviza.android;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ItemListAdapter extends ResourceCursorAdapter {
    /**
     * Parses the stored yyyy-MM-dd text; it is never used for output.
     */
    private DateFormat mDateFormat;
    /**
     * Output format for dates, taken from the device's locale and settings.
     */
    private DateFormat mLongDateFormat;
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    // One queue, and its dispatcher threads, serves every adapter of the process.
    private static RequestQueue sRequestQueue;

    public ItemListAdapter(Context context, Cursor cursor) {
        // The cursor may be null, as it is from SearchActivity, until changeCursor supplies one;
        // false turns off automatic requery on content changes.
        super(context, R.layout.category_list_item, cursor, false);

        if (sRequestQueue == null) {
            // The application context is used so that the shared queue does not keep the first
            // activity alive.
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        mRequestQueue = sRequestQueue;
        // Every adapter builds its own BitmapLruCache, so decoded bitmaps are not shared between
        // adapters even though the queue is.
        mImageLoader  = new ImageLoader(mRequestQueue, new BitmapLruCache());
        mDateFormat   = new SimpleDateFormat("yyyy-MM-dd");
        mLongDateFormat = android.text.format.DateFormat.getLongDateFormat(context);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        String name  = cursor.getString(cursor.getColumnIndex("name"));
        String teaser = cursor.getString(cursor.getColumnIndex("teaser"));
        String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
        NetworkImageView icon = (NetworkImageView) view.findViewById(R.id.category_list_item_icon);
        TextView nameView    = (TextView)view.findViewById(R.id.category_list_item_name);
        TextView teaserView  = (TextView)view.findViewById(R.id.category_list_item_teaser);
        TextView distView    = (TextView)view.findViewById(R.id.category_list_item_distance);

        Theme.setTableTextColor(nameView);
        Theme.setTableTextColor(teaserView);
        Theme.setTableTextColor(distView);

        // A row with no thumbnail URL gets an empty image instead of a network request.
        if (thumbnail != null) {
            icon.setImageUrl(thumbnail, mImageLoader);
        } else {
            icon.setImageBitmap(null);
        }
        
        // Visibility is set in both branches because row views are recycled, and a view hidden for
        // one row must be shown again for the next.
        if(!TextUtils.isEmpty(name)){
            nameView.setText(name);
            nameView.setVisibility(View.VISIBLE);
        }
        else{
            nameView.setVisibility(View.GONE);
        }
        
        if(!TextUtils.isEmpty(teaser)){
            teaserView.setText(teaser);
            teaserView.setVisibility(View.VISIBLE);
        }
        else{
            teaserView.setVisibility(View.GONE);
        }
        
        // A NULL coordinate reads as 0.0, so the zero checks below treat it, and any coordinate
        // exactly on 0, as having no position.
        double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
        double lon = cursor.getDouble(cursor.getColumnIndex("longitude"));
        // Throws ClassCastException if the list is hosted by anything other than a BaseActivity.
        BaseActivity ba = (BaseActivity)context;
        Location location = ba.getLocation();
        ArrayList<String>lines = new ArrayList<String>();
        if((location != null) && (lat != 0) && (lon != 0)){
            // distanceTo ignores the provider name, so any string serves.
            Location itemLocation = new Location("whatever");
            itemLocation.setLatitude(lat);
            itemLocation.setLongitude(lon);
            // metres to miles
            float distance = location.distanceTo(itemLocation) * BaseActivity.MILES_PER_METER;
            // Example: a product of 2.456 formats as "2.5 miles"; the default locale may use a
            // comma as the decimal mark.
            String distText = String.format("%.1f miles", distance);
            lines.add(distText);
        }
        
        // The date column is optional and must be yyyy-MM-dd; a null is left out, and a value
        // that fails to parse is logged and left out.
        int dateColIndex = cursor.getColumnIndex("date");
        if(dateColIndex > -1 && !cursor.isNull(dateColIndex)) {
            try {
                String str = cursor.getString(dateColIndex);
                Date date = mDateFormat.parse(str);
                String formatted = mLongDateFormat.format(date);
                lines.add(formatted);
            } catch(ParseException pe) {
                Log.d("GLA", "date parsing error", pe);
            }
                
        }
        
        // With both parts present, the distance is the first line and the date the second; with
        // neither, the view collapses.
        if(!lines.isEmpty()){
            distView.setCompoundDrawables(null, null, null, null);
            distView.setText(TextUtils.join("\n", lines));
            distView.setVisibility(View.VISIBLE);
        } else{
            distView.setVisibility(View.GONE);
        }
    }
}
