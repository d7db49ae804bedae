/*
 * Lists the items of one category in sections and lets the user switch how they are grouped.
 * onCreate reads the category id, grouping and optional tag from the intent, falls back to the
 * category's default subcategory and then to distance or event date, and builds the dialog's
 * choice lists in initOrder. It then fills a SectionListAdapter through one of four init methods,
 * each of which adds one section per non-empty query. A tap maps the list position to a row in the
 * cursor of that section and opens the item. Choosing another grouping in the filter dialog
 * restarts the screen with the changed intent.
 */
package com.galviza.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_CATEGORY = "id";
    public static final String EXTRA_SUBCATEGORY = "subcategory";
    public static final String EXTRA_TAG = "tag";
    /**
     * Opened lazily on this category's row and closed in onDestroy.
     */
    private Cursor mCategoryCursor = null;
    private String mCategoryId = null;
    /**
     * Cache of column values from the category row, filled on the first read of each field; null
     * values are cached too, so each field is read from the cursor at most once.
     */
    private HashMap<String, String> mCategoryStrings = new HashMap<String, String>();
    /**
     * Parallel to mItemSortNames: index i holds the grouping key for the label at index i, either
     * one of the built-in keys eventdate, distance and alpha, or a subcategory slug.
     */
    private ArrayList<String> mItemSortFields = new ArrayList<String>();
    private ArrayList<String> mItemSortNames = new ArrayList<String>();
    /**
     * The current grouping key; it is never empty after onCreate.
     */
    private String mSubcategoryId = null;
    /**
     * Tag from the intent; when set, grouping by subcategory shows only that tag's section.
     */
    private String mSubcategoryTag = null;

    private Cursor getCategoryCursor() {
        // The query is bound to mCategoryId, so the first call must come after onCreate has read
        // the intent.
        if (mCategoryCursor == null) {
            mCategoryCursor = getDatabase().query(
                    "category",
                    new String[] {
                            "_id",
                            "default_subcategory",
                            "icondata_android",
                            "is_visible",
                            "name",
                            "slug",
                            "category_type",
                    },
                    "_id=?", new String[] { mCategoryId }, null, null, null);
        }
        return mCategoryCursor;
    }

    private String getCategoryString(String field) {
        if (!mCategoryStrings.containsKey(field)) {
            Cursor cursor = getCategoryCursor();
            // Every uncached read calls moveToFirst again, so the position of the shared cursor
            // does not matter to callers.
            mCategoryStrings.put(field,
                    cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(field)) : null);
        }
        return mCategoryStrings.get(field);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryId = getIntent().getStringExtra(EXTRA_CATEGORY);
        mSubcategoryId = getIntent().getStringExtra(EXTRA_SUBCATEGORY);
        mSubcategoryTag = getIntent().getStringExtra(EXTRA_TAG);
        // The fallback runs in two steps. An empty extra takes the category's default_subcategory;
        // if that is empty too, event categories group by eventdate and all others by distance.
        if (TextUtils.isEmpty(mSubcategoryId)) {
            mSubcategoryId = getCategoryString("default_subcategory");
        }
        if (TextUtils.isEmpty(mSubcategoryId)) {
            mSubcategoryId = "distance";
            if (TextUtils.equals(getCategoryString("category_type"), "event")) {
                mSubcategoryId = "eventdate";
            }
        }

        // Set content view
        ListView listView = new ListView(this);
        Theme.setListViewBackground(listView);
        setContentView(listView);

        // initOrder fills the lists that the filter dialog later searches for mSubcategoryId.
        initOrder();

        setTitle(getCategoryString("name"));

        SectionListAdapter listAdapter = new SectionListAdapter(this);
        // Any key other than the three built-in ones is treated as a subcategory slug.
        if (TextUtils.equals(mSubcategoryId, "alpha")) {
            initListViewByAlphabet(listAdapter);
        } else if (TextUtils.equals(mSubcategoryId, "distance")) {
            initListViewByDistance(listAdapter);
        } else if (TextUtils.equals(mSubcategoryId, "eventdate")) {
            initListViewByEventDate(listAdapter);
        } else {
            initListViewBySubsection(listAdapter, mSubcategoryId);
        }
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCategoryCursor != null) {
            mCategoryCursor.close();
        }
    }

    private void initOrder() {
        if (TextUtils.equals(getCategoryString("category_type"), "event")) {
            mItemSortNames.add("Event Date");
            // Event categories get Event Date first, so the dialog lists it above Distance and
            // Alphabetical; the category's subcategories follow in query order.
            mItemSortFields.add("eventdate");
        }
        mItemSortNames.add("Distance");
        mItemSortFields.add("distance");
        mItemSortNames.add("Alphabetical");
        mItemSortFields.add("alpha");

        Cursor cursor = getDatabase().query("subcategory", new String[] {
                "category",
                "name",
                "slug",
        }, "category=?", new String[] {
                mCategoryId,
        }, null, null, null);
        if (cursor.moveToFirst()) {
            // The do-while after a successful moveToFirst reads every row, the first included, and
            // is skipped when there are no rows.
            do {
                mItemSortNames.add(cursor.getString(cursor.getColumnIndex("name")));
                mItemSortFields.add(cursor.getString(cursor.getColumnIndex("slug")));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void initListViewByAlphabet(SectionListAdapter listAdapter) {
        Cursor cursor = getDatabase().query("item", null, "category=?",
                new String[] { getCategoryString("_id") }, null, null, "name");
        // A non-empty cursor goes to the section's ItemListAdapter and stays open with it; an
        // empty one adds no section and is closed here. The other init methods follow the same
        // pattern.
        if (cursor.moveToFirst()) {
            listAdapter.addSection("Alphabetical", new ItemListAdapter(this, cursor));
        } else {
            cursor.close();
        }
    }

    private void initListViewByDistance(SectionListAdapter listAdapter) {
        String categorySlug = getCategoryString("slug");
        String lat = null;
        String lng = null;
        Location location = getLocation();
        if (location != null) {
            lat = Double.toString(location.getLatitude());
            lng = Double.toString(location.getLongitude());
        }
        // With a fix, items that have both coordinates are ordered by closeness, and items with
        // neither coordinate follow in a separate section.
        if (lat != null && lng != null) {
            // dist is the squared difference in degrees and serves only for ordering: an item 0.1
            // degrees north and 0.2 degrees east of the fix gets 0.01 + 0.04 = 0.05. It is not a
            // distance in metres or miles.
            Cursor cursor = getDatabase().rawQuery(
                    "SELECT item.*, (item.latitude - ?) * (item.latitude - ?) + (item.longitude - ?) * (item.longitude - ?) AS dist"
                    + " FROM item JOIN category"
                    + " WHERE item.category = category._id"
                    + " AND category.slug = ?"
                    + " AND item.latitude IS NOT NULL AND item.longitude IS NOT NULL"
                    + " ORDER BY dist",
                    new String[] {
                            lat, lat, lng, lng, categorySlug
                    }
            );
            if (cursor.moveToFirst()) {
                listAdapter.addSection("By Distance", new ItemListAdapter(this, cursor));
            } else {
                cursor.close();
            }
            // The second section takes items whose coordinates are both null, ordered by name.
            cursor = getDatabase().rawQuery(
                    "SELECT item.* FROM item JOIN category"
                    + " WHERE item.category = category._id"
                    + " AND category.slug = ?"
                    + " AND item.latitude IS NULL AND item.longitude IS NULL"
                    + " ORDER BY name",
                    new String[] {
                            categorySlug
                    }
            );
            if (cursor.moveToFirst()) {
                listAdapter.addSection("Unknown Distance", new ItemListAdapter(this, cursor));
            } else {
                cursor.close();
            }
        } else {
            // Without a fix nothing can be ordered by distance, so every item of the category goes
            // into one section ordered by name.
            Cursor cursor = getDatabase().rawQuery(
                    "SELECT item.* FROM item JOIN category"
                    + " WHERE item.category = category._id"
                    + " AND category.slug = ?"
                    + " ORDER BY name",
                    new String[] {
                            categorySlug
                    }
            );
            if (cursor.moveToFirst()) {
                listAdapter.addSection("Unknown Distance", new ItemListAdapter(this, cursor));
            } else {
                cursor.close();
            }
        }
    }

    private void initListViewByEventDate(SectionListAdapter listAdapter) {
        // Zero-padded yyyy-MM-dd text sorts in date order; the query compares it with date.date as
        // text and keeps rows on or after today, today included.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today;
        // The fix's timestamp serves as now when a fix exists; otherwise the device clock is used.
        if (getLocation() != null) {
            today = format.format(new Date(getLocation().getTime()));
        } else {
            today = format.format(new Date());
        }
        // An item appears once per qualifying date row, each time with that date in the date
        // column.
        Cursor cursor = getDatabase().rawQuery(
                "SELECT item.*, date.date AS date"
                + " FROM item JOIN date"
                + " WHERE date.item = item._id"
                + " AND date.category = ?"
                + " AND date.date >= ?"
                + " ORDER BY date.date",
                new String[] {
                    getCategoryString("_id"), today
                }
        );
        if (cursor.moveToFirst()) {
            listAdapter.addSection("By Date", new ItemListAdapter(this, cursor));
        } else {
            cursor.close();
        }
    }

    private void initListViewBySubsection(SectionListAdapter listAdapter, String slug) {
        Cursor tagCursor = null;
        // Without a tag, every distinct tag of the subcategory becomes a section, in tag order;
        // with a tag, only that tag is queried, so the screen shows at most one section.
        if (TextUtils.isEmpty(mSubcategoryTag)) {
            tagCursor = getDatabase().query(true, "tag", new String[] {
                        "tag",
                    },
                    "subcategory = ? ", new String[] { slug }, null, null, "tag", null
                    );
        } else {
            tagCursor = getDatabase().query(true, "tag", new String[] {
                        "tag",
                    },
                    "subcategory = ? AND tag = ?", new String[] { slug, mSubcategoryTag }, null, null, "tag", null
                    );
        }
        if (tagCursor.moveToFirst()) {
            do {
                String tag = tagCursor.getString(tagCursor.getColumnIndex("tag"));
                // DISTINCT keeps an item once per section even if it carries the same tag more
                // than once; an item with several tags appears in the section of each of them.
                Cursor cursor = getDatabase().rawQuery(
                        "SELECT DISTINCT item.* FROM item JOIN tag"
                                + " WHERE item._id = tag.item"
                                + " AND item.category = ?"
                                + " AND tag.subcategory = ?"
                                + " AND tag.tag = ?"
                                + " ORDER BY item.name",
                                new String[] { mCategoryId, slug, tag }
                );
                if (cursor.moveToFirst()) {
                    listAdapter.addSection(tag, new ItemListAdapter(this, cursor));
                } else {
                    cursor.close();
                }
            } while (tagCursor.moveToNext());
        }
        // Only the tag cursor is closed here; the per-tag item cursors stay open with their
        // adapters.
        tagCursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.category, menu);

        // Set a filter that tints the icons white
        LightingColorFilter lcf = new LightingColorFilter(Color.WHITE, Color.WHITE);
        // LightingColorFilter multiplies each RGB channel by the first colour and adds the second,
        // clamped to 255; adding white sets every channel to 255, so each icon turns white and
        // keeps its alpha.
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.setColorFilter(lcf);
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SectionListAdapter adapter = (SectionListAdapter)parent.getAdapter();
        // The section adapter resolves which section's adapter holds the list position and the row
        // index within it; the cursor is moved to that row before _id is read.
        ItemListAdapter subAdapter = (ItemListAdapter)adapter.getAdapter(position);
        Cursor cursor = subAdapter.getCursor();
        // A null cursor or a failed move shows a toast and opens nothing.
        if (cursor == null || !cursor.moveToPosition(adapter.getAdapterPosition(position))) {
            Toast.makeText(this, "Couldn't open the selected item.", Toast.LENGTH_SHORT).show();
            return;
        }
        startItemActivity(cursor.getString(cursor.getColumnIndex("_id")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_filter:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Group items by...");
            String[] array = new String[mItemSortNames.size()];
            // indexOf gives -1 when the current key is not among the choices, which leaves no
            // choice checked.
            int checkedItem = mItemSortFields.indexOf(mSubcategoryId);
            builder.setSingleChoiceItems(
                    mItemSortNames.toArray(array),
                    checkedItem,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Close the dialog
                            dialog.dismiss();
                            // A tag belongs to its subcategory, so another grouping drops it.
                            if (!TextUtils.equals(mSubcategoryId, mItemSortFields.get(which))) {
                                // This has to run before mSubcategoryId is overwritten, because
                                // the comparison needs the old value.
                                getIntent().removeExtra(EXTRA_TAG);
                            }
                            // Set the new subcategory
                            mSubcategoryId = mItemSortFields.get(which);

                            // Restart the activity with the new order
                            Intent i = getIntent();
                            // The activity restarts with its own intent, so the category extra
                            // carries over and only the grouping changes.
                            i.putExtra(EXTRA_SUBCATEGORY, mSubcategoryId);
                            // finish followed by startActivity replaces this screen with a new
                            // instance whose onCreate runs again with the changed extras and
                            // rebuilds every section.
                            finish();
                            startActivity(i);
                        }
                    });
            builder.create().show();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
