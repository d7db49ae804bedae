/*
 * Searches items by name as the user types. The search view in the options menu reports every text
 * change. Each change runs a LIKE query on the item table and swaps the result into the shared
 * ItemListAdapter, and clearing the text empties the list. Tapping a row passes the row's id to
 * BaseActivity's startItemActivity.
 */
package com.galviza.android;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.Toast;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    private ResourceCursorAdapter mAdapter;

    /**
     * Created lazily so that onCreate and the query callbacks always share one adapter, which
     * starts with no cursor.
     */
    private ResourceCursorAdapter getAdapter() {
        if(mAdapter == null) {
            mAdapter = new ItemListAdapter(this, null);
        }
        return mAdapter;
    }

    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        ListView lv = new ListView(this);
        lv.setAdapter(getAdapter());
        lv.setOnItemClickListener(this);
        Theme.setListViewBackground(lv);
        setContentView(lv);
        setTitle("Search");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        // Support versions of Android < 3.0
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id that CursorAdapter supplies is the row's _id column, which SELECT * includes.
        startItemActivity(Long.toString(id));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Example: typing "caf" matches names containing "caf" anywhere, case-insensitively for
        // ASCII; a typed % or _ acts as a wildcard.
        if(newText.length() > 0) {
            String queryString = "SELECT * FROM item WHERE name LIKE ?";
            String[] params = { "%" + newText + "%" };
            Cursor c = getDatabase().rawQuery(queryString, params);
            // changeCursor closes the previous cursor, so only the newest query stays open.
            getAdapter().changeCursor(c);
        } else {
            getAdapter().changeCursor(null);
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting has no other effect; only this exact text shows a toast.
        if(query.equals("xyzzy")) {
            Toast.makeText(this, "Nothing happens", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

}
