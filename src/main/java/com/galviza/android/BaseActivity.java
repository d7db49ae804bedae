/*
 * Base screen for the app's activities. It opens one SQLite database that every instance shares
 * through a static field, initialises Theme from it on the first screen created, and colours the
 * action bar from Theme's navigation colour. While a screen is resumed it listens for GPS fixes
 * and stores the latest in a static field, which subclasses read through getLocation. It also
 * starts and stops analytics tracking with the screen's start and stop. startCategoryActivity
 * chooses which screen opens a category by querying the item, category and subcategory tables.
 */
package com.galviza.android;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class BaseActivity extends ActionBarActivity implements LocationListener {
    /**
     * Conversion factor from metres to miles: 1000 m times 0.000621 gives 0.621 miles.
     */
    public static final float MILES_PER_METER = 0.000621f;

    /**
     * Static, so every activity in the process shares one open database; getDatabase creates it
     * lazily and nothing here closes it.
     */
    private static SQLiteDatabase sDatabase = null;
    /**
     * Last GPS fix received by any instance; null until the first onLocationChanged, and kept
     * after updates are removed so other screens can still read it.
     */
    private static Location sLocation = null;
    private static LocationManager sLocationManager = null;

    /**
     * Per instance, opened on the first getChannelCursor call and closed in onDestroy.
     */
    private Cursor mChannelCursor = null;

    protected Cursor getChannelCursor() {
        if (mChannelCursor == null) {
            // Reads every row of the channel table with five columns, and callers use only the
            // first row; the cursor is cached, so later calls reuse it without querying again.
            mChannelCursor = getDatabase().query("channel", new String[] {
                    "body_image", "css", "header_image", "short_description", "title",
            }, null, null, null, null, null);
        }
        return mChannelCursor;
    }

    protected String getChannelString(String column) {
        Cursor cursor = getChannelCursor();
        // moveToFirst is false on an empty channel table, so the method returns null instead of
        // reading a missing row; it also resets the position of the shared cursor on every call.
        if (cursor.moveToFirst()) {
            return cursor.getString(cursor.getColumnIndex(column));
        }
        return null;
    }

    protected SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            ChannelDatabase dbOpenHelper = new ChannelDatabase(this);
            // The writable handle is kept in the static field for the life of the process, so
            // later screens skip the helper.
            sDatabase = dbOpenHelper.getWritableDatabase();
        }
        return sDatabase;
    }

    protected Location getLocation() {
        return sLocation;
    }

    private LocationManager getLocationManager() {
        if (sLocationManager == null) {
            // Looked up once and cached statically for all instances.
            sLocationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        }
        return sLocationManager;
    }

    private String getOnlyItemInCategory(String categoryId) {
        Cursor cursor = getDatabase().query(
                "item", new String[] { "_id" },
                "category = ?", new String[] { categoryId }, null, null, null);
        String id = null;
        // Only exactly one matching row yields an id; zero rows or two or more give null, which
        // sends startCategoryActivity on to its other checks.
        if (cursor.getCount() == 1) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex("_id"));
            }
        }
        cursor.close();
        return id;
    }

    private boolean isCategoryDrilldown(String categoryId) {
        // True when at least one subcategory of the category has drilldown = 1; only the existence
        // of a row is tested, not its value.
        Cursor cursor = getDatabase().rawQuery("SELECT drilldown FROM subcategory WHERE category = ? AND drilldown = 1",
                new String[] { categoryId });
        boolean isDrilldown = cursor.moveToFirst();
        cursor.close();
        return isDrilldown;
    }

    private boolean isCategoryMapping(String categoryId) {
        // The category counts as the mapping category only when its own row has the slug
        // "mapping".
        Cursor cursor = getDatabase().rawQuery("SELECT _id FROM category WHERE _id = ? and slug = ?",
                new String[] { categoryId, "mapping" });
        boolean isMapping = cursor.moveToFirst();
        cursor.close();
        return isMapping;
    }

    protected void makeToast(CharSequence text) {
        makeToast(text, false);
    }

    protected void makeToast(CharSequence text, boolean isLongToast) {
        Toast.makeText(this, text, isLongToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // The check runs before getDatabase assigns sDatabase, so Theme.init runs once per
        // process, on the first screen created, with the freshly opened database; later screens
        // reuse the initialised Theme.
        if (sDatabase == null) {
            Theme.init(getDatabase());
        }
        setActionBarBackgroundColor(Theme.getNavigationBackground());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The channel cursor is kept open for the screen's life.
        if (mChannelCursor != null) {
            mChannelCursor.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so GPS updates run only while this screen is in the foreground.
        getLocationManager().removeUpdates(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A minimum time and distance of zero ask for every fix the GPS provider reports.
        getLocationManager().requestLocationUpdates("gps", 0, 0, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Written to the static field, so a fix received by one screen is visible to every screen.
        sLocation = location;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * The native action bar exists only from API 14, and not under AppCompat's theme, which shows
     * its own bar: the support action bar is used then.
     */
    @TargetApi(14)
    private void setActionBarBackground(Drawable background) {
        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(background);
            getActionBar().setSplitBackgroundDrawable(background);
        }
    }

    /**
     * Sets the action bar background to a vertical gradient from the color to a darker shade of it.
     */
    private void setActionBarBackgroundColor(int color) {
        // Each channel is scaled and truncated: rgb(200, 100, 101) gives rgb(150, 75, 75) at the
        // bottom of the gradient. Color.rgb makes the darker end opaque whatever the alpha of the
        // original.
        float darken = 0.75f;
        Drawable background = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        color,
                        Color.rgb(
                                (int)(darken * Color.red(color)),
                                (int)(darken * Color.green(color)),
                                (int)(darken * Color.blue(color))),
                });
        // getActionBar returns null when AppCompat draws its own bar, so that case goes to the
        // support action bar, as do devices below API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getActionBar() != null) {
            setActionBarBackground(background);
        }
        else {
            getSupportActionBar().setBackgroundDrawable(background);
            getSupportActionBar().setSplitBackgroundDrawable(background);
        }
    }

    /**
     * Convenience method to start an activity for category of items.
     *
     * If there is only one item in the category, opens it in an ItemActivity.
     *
     * Otherwise, if the category is the mapping category, starts a MappingActivity.
     *
     * Otherwise, if the category is a drilldown category, starts a DrilldownActivity.
     *
     * Otherwise, starts a CategoryActivity.
     */
    public void startCategoryActivity(String id) {
        // The order matters: a category with a single item opens that item directly, even if it is
        // also the mapping or a drilldown category.
        String singularId = getOnlyItemInCategory(id);
        if (singularId != null) {
            startItemActivity(singularId);
        } else if (isCategoryMapping(id)) {
            // The mapping screen receives no category id.
            startActivity(new Intent(this, MappingActivity.class));
        } else if (isCategoryDrilldown(id)) {
            Intent intent = new Intent(this, DrilldownActivity.class);
            // DrilldownActivity takes its id under the literal "id" key, which is the same string
            // as CategoryActivity.EXTRA_CATEGORY.
            intent.putExtra("id", id);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CategoryActivity.class);
            intent.putExtra(CategoryActivity.EXTRA_CATEGORY, id);
            startActivity(intent);
        }
    }

    /**
     * Convenience method to start an activity for an item.
     */
    protected void startItemActivity(String id) {
        Intent intent = new Intent(this, ItemActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }
}
